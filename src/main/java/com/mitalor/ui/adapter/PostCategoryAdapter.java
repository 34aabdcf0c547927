/*
 * Shows post categories as icon-and-name rows, using ListAdapter with
 * PostCategoryModel.diffCallback, and reports taps to the host. The context and listener are taken
 * from the RecyclerView on attach and cleared on detach. Binding, which loads icons through the
 * stored context, and clicks both depend on the adapter being attached. Attaching to a host that
 * does not implement UgcCategoryActionListener throws at once.
 */
package com.mitalor.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.recyclerview.extensions.ListAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mitalor.GlideApp;
import com.mitalor.R;
import com.mitalor.model.PostCategoryModel;

public class PostCategoryAdapter extends ListAdapter<PostCategoryModel, PostCategoryAdapter.ViewHolder> {
    /**
     * Set on attach and null after detach; click handlers read it when they fire.
     */
    private UgcCategoryActionListener listener;
    /**
     * Taken from the RecyclerView rather than passed to the constructor, so it is available only
     * while attached.
     */
    private Context context;

    public PostCategoryAdapter() {
        super(PostCategoryModel.diffCallback);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
        if (context instanceof UgcCategoryActionListener) {
            listener = (UgcCategoryActionListener) context;
        } else {
            // Fails at attach time rather than at the first click when the host cannot receive
            // category taps.
            throw new RuntimeException(context + " must implement UgcCategoryActionListener");
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Both references are dropped so the adapter keeps nothing from the host after detach.
        context = null;
        listener = null;
    }

    public interface UgcCategoryActionListener {
        void onClickCategory(PostCategoryModel model);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ugc_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivIcon);
            nameView = itemView.findViewById(R.id.tvName);
        }

        void bind(PostCategoryModel model) {
            nameView.setText(model.getName());
            // Uses the context stored on attach; fitCenter keeps the whole icon visible.
            GlideApp.with(context)
                    .load(model.getIcon())
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(iconView);
            // Rebuilt on each bind and capturing this row's model, so a recycled row reports the
            // category it currently shows.
            itemView.setOnClickListener(v -> listener.onClickCategory(model));
        }
    }
}
