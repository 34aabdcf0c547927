/*
 * Lists the comments on a story. Each row shows the commenter's name with an optional badge, the
 * comment text, a readable date, and an avatar loaded through GlideLoader. Tapping an avatar
 * reports an analytics event and opens ProfileActivity for that commenter. The story model reaches
 * each holder through its constructor, so setStoryModel must be called before rows are created:
 * holders built earlier keep the value they were given, which may be null. The holder class is
 * static, so it receives the context explicitly.
 */
package com.mitalor.ui.adapter;

import agency.tango.android.avatarview.IImageLoader;
import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.CommentModel;
import com.mitalor.model.StoryModel;
import com.mitalor.ui.activity.ProfileActivity;
import com.mitalor.ui.views.GlideLoader;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.DateUtils;

import java.util.List;

public class StoryCommentsAdapter extends RecyclerView.Adapter<StoryCommentsAdapter.StoryCommentViewHolder> {
    private List<CommentModel> items;
    private final Context context;
    /**
     * Null until setStoryModel is called.
     */
    private StoryModel storyModel;

    public StoryCommentsAdapter(Context context, List<CommentModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull StoryCommentViewHolder holder, int position) {
        // The comment is taken by the holder's adapter position rather than by the position
        // argument.
        holder.bind(items.get(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public StoryCommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comments, parent, false);
        // The current story model is captured here, once per holder, so later changes to the field
        // do not reach existing holders.
        return new StoryCommentViewHolder(view, context, storyModel);
    }

    /**
     * Affects only holders created after this call.
     */
    public void setStoryModel(StoryModel storyModel) {
        this.storyModel = storyModel;
    }

    static class StoryCommentViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private IImageLoader imageLoader;

        private AppCompatTextView mUserName;
        private TextView mUserComment;
        private TextView mCommentDate;
        private AvatarView mUserImage;

        /**
         * Set by bind and read when the avatar is tapped, so a tap refers to the comment the row
         * currently shows.
         */
        private CommentModel commentModel;

        StoryCommentViewHolder(View itemView, Context context, StoryModel storyModel) {
            super(itemView);
            this.context = context;
            this.imageLoader = new GlideLoader();

            mUserName = itemView.findViewById(R.id.tv_user_name);
            mUserComment = itemView.findViewById(R.id.tv_user_comment);
            mCommentDate = itemView.findViewById(R.id.tv_comment_date);
            mUserImage = itemView.findViewById(R.id.iv_user_image);

            // The analytics event is reported before the profile screen starts, and both use the
            // comment bound at tap time.
            mUserImage.setOnClickListener(v -> {
                Analytics.reportStoryAction(storyModel, commentModel, Analytics.StoryAction.PROFILE_PIC_TAPPED,
                        Analytics.StoryActionSource.STORY_PAGE);
                Intent intent = new Intent(context, ProfileActivity.class);
                // The commenter's user id is what ProfileActivity receives under USER_ID.
                intent.putExtra(StringConstants.USER_ID, commentModel.getUser().getId());
                context.startActivity(intent);
            });
        }

        private void bind(CommentModel commentModel) {
            this.commentModel = commentModel;

            mUserName.setText(this.commentModel.getUser().getName());

            // A local expert badge takes precedence over an influencer badge, so a user flagged as
            // both shows only the local expert badge. The final branch clears the drawable,
            // because a recycled row may still carry a badge from another comment.
            if (commentModel.getUser().getLocalExpert()) {
                mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_local_expert_badge, 0);
            } else if (commentModel.getUser().getInfluencer()) {
                mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_influencer_badge, 0);
            } else {
                mUserName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            mUserComment.setText(this.commentModel.getComment());
            // The creation timestamp is formatted through DateUtils with the holder's context.
            mCommentDate.setText(DateUtils.getReadableDate(context, this.commentModel.getCreatedAt()));

            // Both the profile picture and the name go to the loader on each bind, so a recycled
            // row's avatar is reloaded for the current commenter.
            imageLoader.loadImage(
                    mUserImage,
                    this.commentModel.getUser().getProfilePic(),
                    this.commentModel.getUser().getName(),
                    45
            );
        }
    }
}
