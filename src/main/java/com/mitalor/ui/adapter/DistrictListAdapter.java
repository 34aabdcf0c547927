/*
 * Shows districts as cards, each with a name and a Glide-loaded image. Tapping a card stores that
 * district in the shared SessionManager singleton and asks the host to refresh through
 * DistrictAdapterListener. The constructor casts the given Context to that listener, so
 * construction fails with ClassCastException unless the context implements it. Each card's click
 * handler reads the model that the last bind call set, so a recycled card always reports the
 * district it currently shows.
 */
package com.mitalor.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mitalor.GlideApp;
import com.mitalor.R;
import com.mitalor.model.DistrictModel;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.SessionManager;

import java.util.List;

public class DistrictListAdapter extends RecyclerView.Adapter<DistrictListAdapter.DistrictViewHolder> {
    /**
     * The caller's list is held by reference, so the caller must notify the adapter after changing
     * it.
     */
    private List<DistrictModel> districtList;
    private Context context;
    private DistrictAdapterListener listener;
    private SessionManager sessionManager;

    public DistrictListAdapter(Context context, List<DistrictModel> districtList) {
        this.context = context;
        this.districtList = districtList;
        // The cast happens once, here, rather than at click time, so a wrong context fails as soon
        // as the adapter is built.
        this.listener = (DistrictAdapterListener) context;
        this.sessionManager = SessionManager.getInstance();
    }

    @NonNull
    @Override
    public DistrictListAdapter.DistrictViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_district_card, parent, false);
        return new DistrictListAdapter.DistrictViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DistrictViewHolder holder, int position) {
        // The district is looked up by the holder's adapter position at bind time rather than by
        // the position argument.
        holder.bind(districtList.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return districtList.size();
    }

    class DistrictViewHolder extends RecyclerView.ViewHolder {
        private ImageView mDistrictImage;
        private TextView mDistrictName;
        private CardView mDistrictParent;

        /**
         * Set by bind and read by the click handler, so the handler never captures a stale
         * district.
         */
        private DistrictModel model;


        DistrictViewHolder(@NonNull View itemView) {
            super(itemView);

            mDistrictImage = itemView.findViewById(R.id.iv_district_image);
            mDistrictName = itemView.findViewById(R.id.tv_district_name);
            mDistrictParent = itemView.findViewById(R.id.card_district_parent);

            // Installed once per holder, not per bind; the handler works only because it reads the
            // model field instead of a captured value.
            mDistrictParent.setOnClickListener(v -> {
                // This check must run before setDistrictDetails overwrites the stored id. A stored
                // id of 0 means no district was chosen before, so that event is reported as the
                // first selection.
                if (sessionManager.getKeyDistrictId() != 0) {
                    Analytics.reportDistrictSelected(model);
                } else {
                    Analytics.reportFirstDistrictSelected(model);
                }
                sessionManager.setDistrictDetails(model.getId(), model.getName(), model.getImage());
                // Called only after the session holds the new district, so the host reads the
                // updated values when it refreshes.
                listener.updateUI();
            });

        }

        private void bind(DistrictModel model) {
            this.model = model;
            mDistrictName.setText(model.getName());
            GlideApp.with(context)
                    .load(model.getImage())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(mDistrictImage);
        }
    }

    /**
     * The constructor's context must implement this.
     */
    public interface DistrictAdapterListener {
        void updateUI();
    }
}
