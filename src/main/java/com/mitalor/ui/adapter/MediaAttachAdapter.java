/*
 * Lists media attachments during upload. Each row shows a Glide thumbnail of the media path and a
 * status indicator derived from the model's failure and success flags. The adapter holds the
 * caller's list by reference, so a change in upload state appears only after the caller notifies
 * the adapter for that position.
 */
package com.mitalor.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitalor.GlideApp;
import com.mitalor.R;
import com.mitalor.model.MediaAttachmentModel;

import java.util.List;

public class MediaAttachAdapter extends RecyclerView.Adapter<MediaAttachAdapter.MediaViewHolder> {

    /**
     * Owned and mutated by the caller; the adapter only reads it.
     */
    private List<MediaAttachmentModel> items;
    private final Context context;

    public MediaAttachAdapter(Context context, List<MediaAttachmentModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public MediaViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ugc_attachment, parent, false);
        return new MediaViewHolder(view);
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {

        private ImageView mMediaImage;
        private ImageView mMediastatus;
        private TextView mErrorText;
        private ProgressBar mProgress;

        private MediaAttachmentModel model;

        MediaViewHolder(View itemView) {
            super(itemView);

            mMediaImage = itemView.findViewById(R.id.iv_file_thumbnail);
            mMediastatus = itemView.findViewById(R.id.iv_upload_result);
            mErrorText = itemView.findViewById(R.id.tv_re_upload);
            mProgress = itemView.findViewById(R.id.progress_upload);

        }

        void bind(MediaAttachmentModel model) {
            this.model = model;

            // Failure is checked first, so a model flagged as both failed and succeeded shows the
            // error icon and retry text. With neither flag set, only the progress bar shows; with
            // success alone, the done icon shows. Every branch sets all three views because
            // holders are recycled, and leaving one untouched would keep another row's state.
            if (model.isFailure()) {
                mErrorText.setVisibility(View.VISIBLE);
                mMediastatus.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                mMediastatus.setImageResource(R.drawable.ic_error);
            } else if (!model.isSuccess()) {
                mErrorText.setVisibility(View.GONE);
                mMediastatus.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mErrorText.setVisibility(View.GONE);
                mMediastatus.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
                mMediastatus.setImageResource(R.drawable.ic_done);
            }
            // Made visible again on each bind so a recycled row never keeps a hidden thumbnail.
            mMediaImage.setVisibility(View.VISIBLE);
            GlideApp.with(context)
                    .load(model.getMediaPath())
                    .centerCrop()
                    .into(mMediaImage);
        }
    }
}
