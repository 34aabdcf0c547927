/*
 * Feeds a RecyclerView from a list of StoryModel entries and picks one of four row kinds per
 * entry: a null entry becomes a pagination loader row, a hint entry becomes a district-change
 * prompt, a UGC entry becomes a media card, and any other entry becomes a video story card. The
 * story and UGC holders attach their click handlers once, at creation. Those handlers read the
 * holder's model field, which bind replaces, so a recycled row acts on whichever story it shows
 * now. User actions go to Analytics and to the StoryAdapterListener, and likes, comment counts and
 * drumroll counts are also changed in place on the shared list objects. The loader row's look
 * depends on an adapter-wide error flag and message set through setProgressError.
 */
package com.mitalor.ui.adapter;

import agency.tango.android.avatarview.IImageLoader;
import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mitalor.GlideApp;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.CommentModel;
import com.mitalor.model.StoryModel;
import com.mitalor.model.UgcMedium;
import com.mitalor.ui.activity.DistrictSelectionActivity;
import com.mitalor.ui.activity.ProfileActivity;
import com.mitalor.ui.activity.WebviewActivity;
import com.mitalor.ui.views.GlideLoader;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.DateUtils;
import com.mitalor.utils.SessionManager;
import com.mitalor.utils.StoryShareLinkGenerator;
import com.mitalor.utils.StringUtils;

import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

/**
 * Holds the caller's list by reference, so changes made here (likes, comments, drumrolls) are seen
 * by whoever owns the list. Changes the owner makes still need the matching notify calls.
 */
public class StoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType. LOADING is 0, and it is also the code that
     * falls to the default branch of onCreateViewHolder, so any code not matched there inflates
     * the loader row.
     */
    private static final int STORIES = 1;
    private static final int DISTRICT = 2;
    private static final int UGC = 3;
    private static final int LOADING = 0;

    /**
     * Shared by every loader row: LoaderViewHolder.bind reads this flag and message, so
     * setProgressError sets both and then rebinds the last row.
     */
    private boolean error;
    private String errorMsg;

    private SessionManager sessionManager;
    private Context context;
    private List<StoryModel> mStoryList;
    /**
     * Scratch reference written by both toggleLike methods; it ends up holding the story most
     * recently liked or unliked and is not read anywhere else.
     */
    private StoryModel tempModel;
    private StoryAdapterListener mListener;
    private IImageLoader imageLoader;
    /**
     * Fixed at construction. The holders read it in their constructors to decide whether to attach
     * comment listeners, so it applies to every row for the adapter's whole life.
     */
    private boolean commentsEnabled;
    /**
     * Cached once from the session user at construction and used for the avatar next to the
     * comment box. Both stay null when getKeyUserData returns null.
     */
    private String userProfilePic;
    private String userProfileName;

    /**
     * Keeps the given list itself, not a copy. The profile picture and name are read only when the
     * session has user data; the image loader is created once and shared by all holders.
     */
    public StoriesAdapter(Context context, List<StoryModel> storyList, boolean commentsEnabled, StoryAdapterListener listener) {
        this.context = context;
        this.mStoryList = storyList;
        this.commentsEnabled = commentsEnabled;
        sessionManager = SessionManager.getInstance();
        this.mListener = listener;
        if(SessionManager.getInstance().getKeyUserData() != null) {
            this.userProfilePic = SessionManager.getInstance().getKeyUserData().getProfilePic();
            this.userProfileName = SessionManager.getInstance().getKeyUserData().getName();
        }
        this.imageLoader = new GlideLoader();
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including null loader placeholders, since those sit in the same list
        // as the stories.
        return mStoryList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mStoryList.get(position) == null)
            return LOADING;
        else if (mStoryList.get(position).isShowHint())
            return DISTRICT;
        else if (mStoryList.get(position).isUgc())
            return UGC;
        else
            return STORIES;
    }

    /**
     * Adds one to the drumroll count of the story at position and rebinds that row. The set call
     * stores back the same object it fetched. The position must index a non-null entry, or
     * getDrumrolls throws.
     */
    public void increaseDrumCount(int position) {
        StoryModel tempModel  = mStoryList.get(position);
        tempModel.setDrumrolls(tempModel.getDrumrolls() + 1);
        mStoryList.set(position, tempModel);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Reads the entry by the holder's adapter position. For a loader row this entry is null,
        // which causes no trouble because LoaderViewHolder.bind takes no model.
        StoryModel storyModel = mStoryList.get(holder.getAdapterPosition());

        // Dispatch is by holder class, which matches the class onCreateViewHolder built for each
        // view type.
        if(holder instanceof NewsViewHolder){
            NewsViewHolder newsViewHolder = (NewsViewHolder)holder;
            newsViewHolder.bind(storyModel);
        } else if (holder instanceof LoaderViewHolder){
            LoaderViewHolder loaderViewHolder = (LoaderViewHolder) holder;
            loaderViewHolder.bind();
        } else if (holder instanceof DistrictViewHolder){
            DistrictViewHolder districtViewHolder = (DistrictViewHolder)holder;
            districtViewHolder.bind(storyModel);
        } else if (holder instanceof UGCViewHolder){
            ((UGCViewHolder) holder).bind(storyModel);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Maps each view type to its layout. Story and UGC holders attach their listeners in their
        // constructors, so this inflation step is where that wiring happens, once per holder.
        switch (viewType){
            case STORIES:
                View newsView = inflater.inflate(R.layout.layout_stories_video, parent, false);
                viewHolder = new NewsViewHolder(newsView);
                break;
            case DISTRICT:
                viewHolder = new DistrictViewHolder(inflater.inflate(R.layout.layout_nearby_district, parent, false));
                break;
            case UGC:
                viewHolder = new UGCViewHolder(inflater.inflate(R.layout.layout_stories_ugc, parent, false));
                break;
            default:
                View loader = inflater.inflate(R.layout.layout_pagination_progress, parent, false);
                viewHolder = new LoaderViewHolder(loader);
        }

        return viewHolder;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Clears the context, listener, list, session manager, loader and cached user fields when
        // the RecyclerView drops this adapter. After this, any method that reads these fields,
        // such as getItemCount or setProgressError, meets null.
        mListener = null;
        context = null;
        mStoryList = null;
        sessionManager = null;
        imageLoader = null;
        userProfileName = null;
        userProfilePic = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Callbacks through which rows hand story actions to the owner. Position arguments are adapter
     * positions read at click time. postAction carries a short tag: click, share, like_toggle or
     * facebook_share.
     */
    public interface StoryAdapterListener {
        void viewDetail(String storyId, boolean openComment, int position);
        void viewComment(String storyId, int position);
        void viewMedia(StoryModel storyModel, int transitionPosition);
        void drumRollClicked(String storyId, int position);
        void postAction(String storyId, String url);
        void postComment(String comment, String storyId, int position);
    }

    /**
     * Prompt row for a hint entry. It shows the hint text and the button label from the model, and
     * its button opens the district selection screen.
     */
    class DistrictViewHolder extends RecyclerView.ViewHolder {
        private Button mChangeDistrictButton;
        private TextView mDistrictText;
        private StoryModel model;

        DistrictViewHolder(@NonNull View itemView) {
            super(itemView);
            mDistrictText = itemView.findViewById(R.id.tv_district_text);
            mChangeDistrictButton = itemView.findViewById(R.id.btn_change_district);

            // The handler does not use the bound model, so it is set once here. It reports the tap
            // and then starts DistrictSelectionActivity with the adapter's context.
            mChangeDistrictButton.setOnClickListener(v -> {
                Analytics.reportNearByDistricts();
                Intent intent = new Intent(context, DistrictSelectionActivity.class);
                context.startActivity(intent);
            });
        }

        private void bind(StoryModel storyModel){
            this.model = storyModel;

            mDistrictText.setText(model.getHintText());
            mChangeDistrictButton.setText(model.getHintButtonText());

        }
    }

    /**
     * Footer row shown for a null entry. It shows a spinner, or, when the adapter's error flag is
     * set, the error text and a reload button instead.
     */
    class LoaderViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar mProgressBar;
        private TextView mError;
        private Button mReload;

        LoaderViewHolder(@NonNull View itemView) {
            super(itemView);
            mProgressBar = itemView.findViewById(R.id.progress_bar_pagination);
            mError = itemView.findViewById(R.id.txt_error_msg);
            mReload = itemView.findViewById(R.id.btn_refresh);

            // Reload only clears the shared error flag and rebinds the last row, which switches it
            // back to the spinner. It makes no request of its own.
            mReload.setOnClickListener(v -> setProgressError(false, null));
        }

        private void bind() {
            // Sets visibility in both branches, because a recycled loader row keeps whatever state
            // its last bind left.
            if (error) {
                mProgressBar.setVisibility(View.GONE);
                mError.setVisibility(View.VISIBLE);
                mReload.setVisibility(View.VISIBLE);
                mError.setText(errorMsg);
            }else {
                mProgressBar.setVisibility(View.VISIBLE);
                mError.setVisibility(View.GONE);
                mReload.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Card for a video story. It has a creator header, a thumbnail, counters for likes, shares,
     * Facebook shares and drumrolls, a first-comment preview and a comment box.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        private AvatarView mJournalistImage;
        private ImageView mThumbnail;
        private ImageView mReportAbuse;
        private ImageView mLikeIcon;
        private AvatarView mCommentedUserImage;
        private ConstraintLayout mFirstCommentLayout;
        private ConstraintLayout mLikeLayout, mShareLayout, mDrumRollLayout, mFacebookShareLayout, mCommentLayout;
        private TextView mCategory;
        private TextView mViews;
        private TextView mDate;
        private TextView mStoryTitle;
        private TextView mShare;
        private TextView mFacebookShare;
        private TextView mLikes;
        private TextView mDrumRolls;
        private TextView mJournalistName;
        private TextView mJournalistBio;
        private TextView mCommentedUserName;
        private TextView mTotalComments;
        private TextView mCommentText;
        private EditText mTvCommentStory;
        private AvatarView mCommentingUserImage;
        private ImageButton btnCommentStory;
        /**
         * The story last bound. Every listener below reads it at click time, so the listeners stay
         * correct across recycling without being set again.
         */
        private StoryModel model;
        /**
         * Formatted texts built in bind from the model; they are kept as fields but are set again
         * on every bind before use.
         */
        private String category;
        private String views;
        private String date;

        /**
         * Finds every view once and attaches all listeners here. The handlers reach the story only
         * through the model field, so a bind is needed before any click can act.
         */
        NewsViewHolder(@NonNull View itemView) {
            super(itemView);
            mJournalistImage = itemView.findViewById(R.id.iv_story_creator);
            mThumbnail = itemView.findViewById(R.id.iv_video_thumbnail);
            mReportAbuse = itemView.findViewById(R.id.iv_report_abuse);
            mLikeIcon = itemView.findViewById(R.id.iv_like);
            mCommentedUserImage = itemView.findViewById(R.id.iv_user_image);
            mFirstCommentLayout = itemView.findViewById(R.id.layout_story_comment);
            mLikeLayout = itemView.findViewById(R.id.like_layout_story);
            mShareLayout = itemView.findViewById(R.id.share_layout_story);
            mDrumRollLayout = itemView.findViewById(R.id.drum_roll_layout_story);
            mFacebookShareLayout = itemView.findViewById(R.id.layout_facebook_share);
            mCommentLayout = itemView.findViewById(R.id.layout_comment2_story);
            mTvCommentStory = itemView.findViewById(R.id.tv_user_comment_story);
            btnCommentStory = itemView.findViewById(R.id.btn_comment_action_story);
            mCommentingUserImage = itemView.findViewById(R.id.iv_commenting_user_image);
            mCategory = itemView.findViewById(R.id.tv_category);
            mViews = itemView.findViewById(R.id.tv_views);
            mDate = itemView.findViewById(R.id.tv_date);
            mStoryTitle = itemView.findViewById(R.id.tv_story_title);
            mShare = itemView.findViewById(R.id.tv_share_story);
            mFacebookShare = itemView.findViewById(R.id.tv_facebook_story);
            mLikes = itemView.findViewById(R.id.tv_like_story);
            mDrumRolls = itemView.findViewById(R.id.tv_drum_roll_story);
            mJournalistName = itemView.findViewById(R.id.tv_story_creator_name);
            mJournalistBio = itemView.findViewById(R.id.tv_story_creator_bio);
            mCommentedUserName = itemView.findViewById(R.id.tv_user_name);
            mTotalComments = itemView.findViewById(R.id.tv_total_comments);
            mCommentText = itemView.findViewById(R.id.tv_user_comment);

            //Change Regular Font
            mCommentedUserName.setTypeface(null, Typeface.NORMAL);

            // Comment listeners are attached only when comments are enabled. When comments are
            // off, both comment sections are hidden here, and bind keeps the first-comment section
            // hidden.
            if (commentsEnabled) {
                // Every key event that reaches the box, including key-up and keys other than
                // Enter, reports COMMENTS_TEXT_BOX_TAPPED before the submit check runs.
                mTvCommentStory.setOnKeyListener((v, keyCode, event) -> {
                    Analytics.reportStoryAction(model, null, Analytics.StoryAction.COMMENTS_TEXT_BOX_TAPPED, Analytics.StoryActionSource.FEED);
                    // Only an Enter key-down with non-empty text submits. Other key events just
                    // record the text-box analytics event and go on to the text box.
                    if ((event.getAction()==KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)&& mTvCommentStory.getText().length() > 0) {
                        // On submit, the listener receives the text first. Only then is the box
                        // cleared, so the string passed on is the one the user typed.
                        Analytics.reportStoryAction(model, null, Analytics.StoryAction.COMMENT_SUBMITTED, Analytics.StoryActionSource.FEED);
                        String comment = mTvCommentStory.getText().toString();
                        mListener.postComment(comment, model.getStoryId(), getAdapterPosition());
                        mTvCommentStory.setText(null);
                        mTvCommentStory.clearFocus();
                        // The local CommentModel pairs the text with the session user, so bind can
                        // show the new comment with that user's name, badge and avatar as the
                        // story's first comment.
                        CommentModel cmModel = new CommentModel(comment,sessionManager.getKeyUserData());
                        model.setCommentModel(cmModel);
                        // Example: a story with 3 comments goes to 4. The rebind then formats 4 -
                        // 1 = 3 in the comments plural text.
                        model.setComments(model.getComments() + 1);
                        notifyItemChanged(getAdapterPosition());
                        // Returning true consumes the Enter key-down, so the EditText does not
                        // handle it as well.
                        return true;
                    }
                    return false;
                });
                // Submit icon path: it takes the same steps as Enter, except that a tap on an
                // empty box reports only COMMENT_SUBMIT_ICON_TAPPED and does nothing else.
                btnCommentStory.setOnClickListener(v -> {
                    Analytics.reportStoryAction(model, null, Analytics.StoryAction.COMMENT_SUBMIT_ICON_TAPPED, Analytics.StoryActionSource.FEED);
                    if (mTvCommentStory.getText().length() > 0) {
                        Analytics.reportStoryAction(model, null, Analytics.StoryAction.COMMENT_SUBMITTED, Analytics.StoryActionSource.FEED);
                        String comment = mTvCommentStory.getText().toString();
                        mListener.postComment(comment, model.getStoryId(), getAdapterPosition());
                        mTvCommentStory.setText(null);
                        mTvCommentStory.clearFocus();
                        CommentModel cmModel = new CommentModel(comment,sessionManager.getKeyUserData());
                        model.setCommentModel(cmModel);
                        model.setComments(model.getComments() + 1);
                        notifyItemChanged(getAdapterPosition());
                    }
                });
                mFirstCommentLayout.setVisibility(View.VISIBLE);
                mCommentLayout.setVisibility(View.VISIBLE);

            } else {
                mCommentLayout.setVisibility(View.GONE);
                mFirstCommentLayout.setVisibility(View.GONE);
            }

            // Facebook share passes false to StoryShareLinkGenerator, and the plain share below
            // passes true. Both use the source tag shareFromFeed and post their own action tag
            // first.
            mFacebookShareLayout.setOnClickListener(view -> {
                mListener.postAction(model.getStoryId(), "facebook_share");
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.FACEBOOK_SHARE, Analytics.StoryActionSource.FEED);
                StoryShareLinkGenerator.generate(context, model, "shareFromFeed", false);

            });


            // The whole card, the thumbnail and the title all open the detail view with
            // openComment false and post a click action. They differ only in which analytics
            // events they send.
            itemView.findViewById(R.id.card_story_parent).setOnClickListener(v -> {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.VIEW_MORE_TAPPED, Analytics.StoryActionSource.FEED);
                mListener.postAction(model.getStoryId(), "click");
                mListener.viewDetail(model.getStoryId(), false,
                        getAdapterPosition());
            });

            // The like goes to the listener and is then toggled locally without notifyItemChanged,
            // so only this holder's icon and count text change right away.
            mLikeLayout.setOnClickListener(view -> {
                mListener.postAction(model.getStoryId(), "like_toggle");
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.LIKE, Analytics.StoryActionSource.FEED);
                toggleLike(model.isLiked(), getAdapterPosition());
            });

            mThumbnail.setOnClickListener(v -> {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.PLAY, Analytics.StoryActionSource.FEED);
                mListener.postAction(model.getStoryId(), "click");
                mListener.viewDetail(model.getStoryId(), false,
                        getAdapterPosition());
            });

            // Opens the creator's profile directly with an intent carrying the creator id, rather
            // than going through the listener.
            mJournalistImage.setOnClickListener(view -> {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.PROFILE_PIC_TAPPED, Analytics.StoryActionSource.FEED);
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra(StringConstants.USER_ID, model.getCreatorId());
                context.startActivity(intent);
            });

            // A title tap reports both PLAY and TITLE_TAPPED before it opens the detail view.
            mStoryTitle.setOnClickListener(view -> {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.PLAY, Analytics.StoryActionSource.FEED);
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.TITLE_TAPPED, Analytics.StoryActionSource.FEED);
                mListener.postAction(model.getStoryId(), "click");
                mListener.viewDetail(model.getStoryId(), false,
                        getAdapterPosition());
            });

            mShareLayout.setOnClickListener(view -> {
                mListener.postAction(model.getStoryId(), "share");
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.SHARE, Analytics.StoryActionSource.FEED);
                StoryShareLinkGenerator.generate(context, model, "shareFromFeed", true);
            });

            // The report URL is the JOT_FORM_ABUSE constant followed by the story id. It is passed
            // to WebviewActivity under the WEB_URL extra.
            mReportAbuse.setOnClickListener(view -> {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.REPORT_ABUSE, Analytics.StoryActionSource.FEED);
                String url = StringConstants.JOT_FORM_ABUSE +
                        model.getStoryId();
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra(StringConstants.WEB_URL, url);
                context.startActivity(intent);
            });

            // Tapping the shown first comment asks the listener to open the comment list for this
            // story at the current adapter position.
            mFirstCommentLayout.setOnClickListener(view -> {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.COMMENTS_ICON_TAPPED, Analytics.StoryActionSource.FEED);
                mListener.viewComment(model.getStoryId(), getAdapterPosition());
            });

            // Picks the analytics event by the session's drumroll-activated flag. The count is not
            // changed here; increaseDrumCount is the adapter method that raises it by one.
            mDrumRollLayout.setOnClickListener(view -> {
                if (SessionManager.getInstance().isDrumRollActivated()) {
                    Analytics.reportStoryAction(model, null, Analytics.StoryAction.DRUMROLL_TAPPED, Analytics.StoryActionSource.STORY_PAGE);

                } else {
                    Analytics.reportStoryAction(model, null, Analytics.StoryAction.FIRST_DRUMROLL_TAPPED, Analytics.StoryActionSource.STORY_PAGE);
                }

                mListener.drumRollClicked(model.getStoryId(), getAdapterPosition());
            });

        }

        /**
         * Fills every view from storyModel and sets visibility in both branches of each check,
         * because a recycled holder keeps whatever the previous story left in it.
         */
        void bind(StoryModel storyModel) {
            this.model = storyModel;

            // The story thumbnail is center-cropped. The UGC card uses centerInside for its single
            // image instead.
            GlideApp.with(context)
                    .load(model.getThumbnail())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(mThumbnail);

            // With the creator profile off, the avatar, name and bio are hidden. The date,
            // category and views below are still shown.
            if (model.getShowCreatorProfile()) {
                mJournalistImage.setVisibility(View.VISIBLE);
                mJournalistName.setVisibility(View.VISIBLE);
                mJournalistBio.setVisibility(View.VISIBLE);
                imageLoader.loadImage(mJournalistImage, model.getCreatorProfilePic()
                        ,model.getCreator() , 45);
                mJournalistName.setText(StringUtils.capitalizeFirstCharacter(model.getCreator()));
                // The local expert badge wins over the influencer badge when both flags are set.
                // The else branch clears the drawable, so a recycled row does not keep an old
                // badge.
                if (model.getCreatorLocalExpert()) {
                    mJournalistName.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_local_expert_badge, 0);
                } else if (model.getCreatorInfluencer()) {
                    mJournalistName.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_influencer_badge, 0);
                } else {
                    mJournalistName.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, 0, 0);
                }

                // A non-empty bio gets the R.string.dot text and a space in front of it. A null or
                // empty bio gives an empty text, but the view stays visible.
                mJournalistBio.setText(model.getCreatorBio() == null || model.getCreatorBio().isEmpty() ? "" : String.format(Locale.getDefault(), "%s %s", context.getResources().getString(R.string.dot), model.getCreatorBio()));
            } else {
                mJournalistImage.setVisibility(View.GONE);
                mJournalistName.setVisibility(View.GONE);
                mJournalistBio.setVisibility(View.GONE);
            }

            mLikeIcon.setImageResource(model.isLiked() ? R.drawable.ic_liked : R.drawable.ic_like);

            // With comments enabled, the first-comment section shows only when the story has a
            // comment model. Its user must be non-null, since the name, badges and picture are all
            // read from it.
            if (commentsEnabled) {
                if (model.getCommentModel() != null) {
                    mFirstCommentLayout.setVisibility(View.VISIBLE);
                    mCommentedUserName.setText(model.getCommentModel().getUser().getName());
                    if (model.getCommentModel().getUser().getLocalExpert()) {
                        mCommentedUserName.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.ic_local_expert_badge, 0);
                    } else if (model.getCommentModel().getUser().getInfluencer()) {
                        mCommentedUserName.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.ic_influencer_badge, 0);
                    } else {
                        mCommentedUserName.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, 0, 0);
                    }
                    mCommentedUserName.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
                    mCommentText.setText(model.getCommentModel().getComment());
                    imageLoader.loadImage(mCommentedUserImage,model.getCommentModel().getUser().getProfilePic() , model.getCommentModel().getUser().getName(), 35);
                } else {
                    mFirstCommentLayout.setVisibility(View.GONE);
                }

                // The comment-box avatar shows the session user cached at construction and is
                // loaded again on each bind here. The UGC card loads it once in its constructor.
                imageLoader.loadImage(mCommentingUserImage,userProfilePic ,userProfileName,35);
            }else{
                mFirstCommentLayout.setVisibility(View.GONE);
            }


            // Example: the category Sports gives "# Sports", and 120 views gives "120 " followed
            // by the R.string.views text.
            date = DateUtils.getReadableDate(context, model.getHappenedAt());
            category = "# " + model.getCategoryName();
            views = model.getViews() + " " + context.getString(R.string.views);

            mLikes.setText(String.valueOf(model.getLikes()));
            mShare.setText(String.valueOf(model.getShares()));
            mFacebookShare.setText(String.valueOf(model.getFacebookShares()));
            // The comment count shown is the stored count minus one, used both as the plural
            // quantity and as the number. Example: 5 gives 4; at 1 the number is 0, and the check
            // below hides the view.
            mTotalComments.setText(context.getResources().getQuantityString(R.plurals.comments, model.getComments() - 1, model.getComments() - 1));
            if (model.getComments() - 1 > 0) {
                mTotalComments.setVisibility(View.VISIBLE);
            } else {
                mTotalComments.setVisibility(View.GONE);
            }
            mDrumRolls.setText(String.valueOf(model.getDrumrolls()));
            mStoryTitle.setText(model.getTitle());
            mViews.setText(views);
            mDate.setText(date);
            mCategory.setText(category);

            // Drumroll controls follow the story's own flag, set both ways for recycled rows.
            if(! model.isDrumrollEnabled()){
                mDrumRollLayout.setVisibility(View.GONE);
            } else {
                mDrumRollLayout.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Flips the like state of the list entry at position based on isLiked as read before the
         * call, and moves the count by one. Example: liked with 10 likes becomes unliked with 9.
         * The icon and count text are set directly instead of by a rebind. The position must index
         * a story entry.
         */
        private void toggleLike(boolean isLiked, int position) {
            tempModel = mStoryList.get(position);
            int likeCount = mStoryList.get(position).getLikes();
            if (isLiked) {
                mLikeIcon.setImageResource(R.drawable.ic_like);
                tempModel.setLiked(false);
                likeCount--;
            } else {
                mLikeIcon.setImageResource(R.drawable.ic_liked);
                tempModel.setLiked(true);
                likeCount++;
            }
            mLikes.setText(String.valueOf(likeCount));
            tempModel.setLikes(likeCount);
            mStoryList.set(position, tempModel);
        }
    }

    /**
     * Card for a user-generated story with zero or more media items. One item shows as a
     * thumbnail, with a play icon when the file type is not img. Several items show as a swipeable
     * pager with arrows and a circle indicator. The holder is also the slider's click callback, so
     * taps on pager pages reach clickAction.
     */
    class UGCViewHolder extends RecyclerView.ViewHolder implements ImageSliderAdapter.ImageClickListener {
        private AvatarView mCreatorImage;
        private FrameLayout mMediaFrame;
        private AppCompatTextView mCreatorName;
        private TextView mCreatorBio,mDate;
        private ImageView mReportAbuse;
        private ImageView mLikeIcon;
        private ImageView mThumbnail;
        private ImageView mPlayIcon;
        private AvatarView mCommentedUserImage;
        private ConstraintLayout mFirstCommentLayout;
        private ConstraintLayout mLikeLayout, mShareLayout, mDrumRollLayout, mFacebookShareLayout, mCommentLayout;
        private TextView mShare;
        private TextView mFacebookShare;
        private TextView mLikes;
        private TextView mDrumRolls;
        private TextView mCommentedUserName;
        private TextView mTotalComments;
        private TextView mCommentText;
        private TextView mStoryTitle, mStoryDescription, mViewMore;

        private AvatarView mCommentingUserImage;
        private EditText mEtCommentUgc;
        private ImageButton btnCommentUgc;
        private CardView mCardParent;
        private RelativeLayout mPagerLayout;
        private ViewPager mImagePager;
        private CircleIndicator mIndicator;
        private ImageView mForward, mBackward;
        private StoryModel model;
        private String date;
        /**
         * Per-bind media state: the bound story's media list, the medium last picked, and the URL
         * loaded into the single thumbnail.
         */
        private List<UgcMedium> mediaList;
        private UgcMedium currentMedia;
        private String mediaUrl;
        /**
         * Index of the pager page in view. onPageSelected, the arrow handlers and initializePager
         * update it, and clickAction reads it to pick the tapped medium.
         */
        private int currentPagerPosition = 0;

        UGCViewHolder(@NonNull View itemView) {
            super(itemView);

            mMediaFrame = itemView.findViewById(R.id.image_frame);
            mCardParent = itemView.findViewById(R.id.card_ugc_parent);
            mPagerLayout = itemView.findViewById(R.id.layout_story_media);
            mLikeLayout = itemView.findViewById(R.id.like_layout);
            mShareLayout = itemView.findViewById(R.id.share_layout);
            mDrumRollLayout = itemView.findViewById(R.id.drum_roll_layout);
            mFacebookShareLayout = itemView.findViewById(R.id.layout_facebook_share);
            mCommentLayout = itemView.findViewById(R.id.layout_comment2);
            mEtCommentUgc = itemView.findViewById(R.id.et_user_comment_ugc);
            btnCommentUgc = itemView.findViewById(R.id.btn_comment_action_ugc);
            mCommentingUserImage = itemView.findViewById(R.id.iv_commenting_user_image);
            mImagePager = itemView.findViewById(R.id.image_pager);
            mIndicator = itemView.findViewById(R.id.circle_indicator);
            mFirstCommentLayout = itemView.findViewById(R.id.layout_ugc_comment);
            mCreatorImage = itemView.findViewById(R.id.iv_ugc_creator);
            mThumbnail = itemView.findViewById(R.id.iv_ugc_image);
            mReportAbuse = itemView.findViewById(R.id.iv_ugc_report_abuse);
            mLikeIcon = itemView.findViewById(R.id.iv_like_ugc);
            mPlayIcon = itemView.findViewById(R.id.iv_play_icon);
            mForward = itemView.findViewById(R.id.iv_go_forward);
            mBackward = itemView.findViewById(R.id.iv_go_back);
            mCommentedUserImage = itemView.findViewById(R.id.iv_user_image);
            mDate = itemView.findViewById(R.id.tv_ugc_date);
            mStoryTitle = itemView.findViewById(R.id.tv_ugc_title);
            mShare = itemView.findViewById(R.id.tv_share_ugc);
            mLikes = itemView.findViewById(R.id.tv_like_ugc);
            mFacebookShare = itemView.findViewById(R.id.tv_facebook_ugc);
            mDrumRolls = itemView.findViewById(R.id.tv_drum_roll_ugc);
            mStoryDescription = itemView.findViewById(R.id.tv_ugc_mini_description);
            mViewMore = itemView.findViewById(R.id.tv_ugc_view_more_details);
            mCreatorName = itemView.findViewById(R.id.tv_ugc_creator_name);
            mCreatorBio = itemView.findViewById(R.id.tv_ugc_creator_bio);
            mCommentedUserName = itemView.findViewById(R.id.tv_user_name);
            mTotalComments = itemView.findViewById(R.id.tv_total_comments);
            mCommentText = itemView.findViewById(R.id.tv_user_comment);

            mCommentedUserName.setTypeface(null, Typeface.NORMAL);

            // Comment handling mirrors the story card. The comment-box avatar is loaded here once
            // per holder with the user cached at construction.
            if (commentsEnabled) {
                // Any key event reports the text-box event first. Only an Enter key-down with
                // non-empty text submits, clears the box, and sets the new comment and count on
                // the model before rebinding.
                mEtCommentUgc.setOnKeyListener((v, keyCode, event) -> {
                    Analytics.reportStoryAction(model, null, Analytics.StoryAction.COMMENTS_TEXT_BOX_TAPPED, Analytics.StoryActionSource.FEED);
                    if ((event.getAction()==KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER) && mEtCommentUgc.getText().length() > 0) {
                        Analytics.reportStoryAction(model, null, Analytics.StoryAction.COMMENT_SUBMITTED, Analytics.StoryActionSource.FEED);
                        String comment = mEtCommentUgc.getText().toString();
                        mListener.postComment(comment, model.getStoryId(), getAdapterPosition());
                        mEtCommentUgc.setText(null);
                        mEtCommentUgc.clearFocus();
                        CommentModel cmModel = new CommentModel(comment,sessionManager.getKeyUserData());
                        model.setCommentModel(cmModel);
                        model.setComments(model.getComments() + 1);
                        notifyItemChanged(getAdapterPosition());
                        // Consumes the Enter key-down so the EditText does not also handle it.
                        return true;
                    }
                    return false;
                });

                // Icon submit works like the Enter path. With an empty box it reports only the
                // icon tap.
                btnCommentUgc.setOnClickListener(v -> {
                    Analytics.reportStoryAction(model, null, Analytics.StoryAction.COMMENT_SUBMIT_ICON_TAPPED, Analytics.StoryActionSource.FEED);
                    if (mEtCommentUgc.getText().length() > 0) {
                        Analytics.reportStoryAction(model, null, Analytics.StoryAction.COMMENT_SUBMITTED, Analytics.StoryActionSource.FEED);
                        String comment = mEtCommentUgc.getText().toString();
                        mListener.postComment(comment, model.getStoryId(), getAdapterPosition());
                        mEtCommentUgc.setText(null);
                        mEtCommentUgc.clearFocus();
                        CommentModel cmModel = new CommentModel(comment,sessionManager.getKeyUserData());
                        model.setCommentModel(cmModel);
                        model.setComments(model.getComments() + 1);
                        notifyItemChanged(getAdapterPosition());
                    }
                });

                mFirstCommentLayout.setVisibility(View.VISIBLE);
                mCommentLayout.setVisibility(View.VISIBLE);

                imageLoader.loadImage(mCommentingUserImage,userProfilePic ,userProfileName,35);

            }else{
                mCommentLayout.setVisibility(View.GONE);
                mFirstCommentLayout.setVisibility(View.GONE);
            }

            // A card tap reports VIEW_MORE_TAPPED, posts a click action and opens the detail view
            // without the comment section.
            mCardParent.setOnClickListener(v -> {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.VIEW_MORE_TAPPED, Analytics.StoryActionSource.FEED);
                mListener.postAction(model.getStoryId(), "click");
                mListener.viewDetail(model.getStoryId(), false, getAdapterPosition());
            });

            // Each page change, whether by swipe or from the arrows, stores the new index, reports
            // a carousel swipe with source feed and posts a click action.
            mImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentPagerPosition = position;
                    Analytics.reportUgcCarouselSwipe(model, position, "feed");
                    mListener.postAction(model.getStoryId(), "click");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            mCreatorImage.setOnClickListener(view -> {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.PROFILE_PIC_TAPPED, Analytics.StoryActionSource.FEED);
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra(StringConstants.USER_ID, model.getCreatorId());
                context.startActivity(intent);
            });

            mLikeLayout.setOnClickListener(view -> {
                mListener.postAction(model.getStoryId(), "like_toggle");
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.LIKE, Analytics.StoryActionSource.FEED);
                toggleLike(model.isLiked(), getAdapterPosition());
            });

            // View more, the description and the title open the detail view first and post the
            // click action after it, the reverse of the order used by the card tap.
            mViewMore.setOnClickListener(view -> {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.VIEW_MORE_TAPPED, Analytics.StoryActionSource.FEED);
                mListener.viewDetail(model.getStoryId(), false,
                        getAdapterPosition());

                mListener.postAction(model.getStoryId(), "click");
            });
            mStoryDescription.setOnClickListener(view -> {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.VIEW_MORE_TAPPED, Analytics.StoryActionSource.FEED);
                mListener.viewDetail(model.getStoryId(), false,
                        getAdapterPosition());
                mListener.postAction(model.getStoryId(), "click");
            });
            // Taps on the pager area and on the single thumbnail both go through clickAction,
            // which picks the medium and reports the matching event.
            mPagerLayout.setOnClickListener(view -> clickAction());

            mThumbnail.setOnClickListener(view -> clickAction());

            mStoryTitle.setOnClickListener(view -> {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.TITLE_TAPPED, Analytics.StoryActionSource.FEED);
                mListener.viewDetail(model.getStoryId(), false, getAdapterPosition());

                mListener.postAction(model.getStoryId(), "click");
            });

            mFacebookShareLayout.setOnClickListener(view -> {
                mListener.postAction(model.getStoryId(), "facebook_share");
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.FACEBOOK_SHARE, Analytics.StoryActionSource.FEED);
                StoryShareLinkGenerator.generate(context, model, "shareFromFeed", false);
            });

            mShareLayout.setOnClickListener(view -> {
                mListener.postAction(model.getStoryId(), "share");
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.SHARE, Analytics.StoryActionSource.FEED);
                StoryShareLinkGenerator.generate(context, model, "shareFromFeed", true);
            });

            // Unlike the story card, the drumroll tap here sends no analytics event before it
            // calls the listener.
            mDrumRollLayout.setOnClickListener(view -> {
                mListener.drumRollClicked(model.getStoryId(), getAdapterPosition());
            });

            mReportAbuse.setOnClickListener(view -> {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.REPORT_ABUSE, Analytics.StoryActionSource.FEED);
                String url = StringConstants.JOT_FORM_ABUSE +
                        model.getStoryId();
                Intent intent = new Intent(context, WebviewActivity.class);
                intent.putExtra(StringConstants.WEB_URL, url);
                context.startActivity(intent);
            });

            // Forward wraps from the last page to the first. Example: with 3 media on page 2, the
            // index is set to -1 and then pre-incremented to 0.
            mForward.setOnClickListener(v -> {
                if (currentPagerPosition == model.getUgcMedia().size() - 1) {
                    currentPagerPosition = -1;
                }
                mImagePager.setCurrentItem(++currentPagerPosition, true);
            });

            // Backward wraps from the first page to the last. Example: with 3 media on page 0, the
            // index becomes 3 and then pre-decrements to 2.
            mBackward.setOnClickListener(v -> {
                if (currentPagerPosition == 0) {
                    currentPagerPosition = model.getUgcMedia().size();
                }
                mImagePager.setCurrentItem(--currentPagerPosition, true);
            });

        }

        /**
         * Picks the medium to open: the current pager page when there is more than one item,
         * otherwise item 0. It reports IMAGE_TAPPED for file type img in any letter case and PLAY
         * for anything else, then passes the story and that index to viewMedia. It needs at least
         * one medium.
         */
        private void clickAction() {
            int pos;
            if (model.getUgcMedia().size() > 1) {
                pos = currentPagerPosition;
                currentMedia = model.getUgcMedia().get(currentPagerPosition);
            } else {
                pos = 0;
                currentMedia = model.getUgcMedia().get(0);
            }

            if (currentMedia.getFileType().equalsIgnoreCase("img")) {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.IMAGE_TAPPED, Analytics.StoryActionSource.FEED);
            } else {
                Analytics.reportStoryAction(model, null, Analytics.StoryAction.PLAY, Analytics.StoryActionSource.FEED);
            }

            mListener.viewMedia(model, pos);
        }


        /**
         * Media area: hidden for an empty list, shown as a pager for two or more items, and shown
         * as a single thumbnail otherwise. getUgcMedia must not return null, because its size is
         * read.
         */
        private void bind(StoryModel storyModel) {
            this.model = storyModel;
            mediaList = model.getUgcMedia();
            if (mediaList.size() == 0) {
                mMediaFrame.setVisibility(View.GONE);
            } else {
                mMediaFrame.setVisibility(View.VISIBLE);
                if (mediaList.size() > 1) {
                    mPagerLayout.setVisibility(View.VISIBLE);
                    mForward.setVisibility(View.VISIBLE);
                    mBackward.setVisibility(View.VISIBLE);
                    mThumbnail.setVisibility(View.GONE);
                    mPlayIcon.setVisibility(View.GONE);
                    initializePager(mediaList);
                } else {
                    mThumbnail.setVisibility(View.VISIBLE);
                    mPagerLayout.setVisibility(View.GONE);
                    mForward.setVisibility(View.GONE);
                    mBackward.setVisibility(View.GONE);

                    // For a single image, the file itself is loaded. For any other type, its
                    // thumbnail URL is loaded and the play icon is shown over it.
                    currentMedia = mediaList.get(0);
                    if (currentMedia.getFileType().equalsIgnoreCase("img")) {
                        mediaUrl = currentMedia.getFile();
                        mPlayIcon.setVisibility(View.GONE);
                    } else {
                        mediaUrl = currentMedia.getThumbnail();
                        mPlayIcon.setVisibility(View.VISIBLE);
                    }

                    GlideApp.with(context)
                            .load(mediaUrl)
                            .centerInside()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .into(mThumbnail);
                }
            }

            // Same first-comment rules as the story card: shown only when comments are enabled and
            // the story has a comment model with a user.
            if (commentsEnabled) {
                if (model.getCommentModel() != null) {
                    mFirstCommentLayout.setVisibility(View.VISIBLE);
                    mCommentedUserName.setText(model.getCommentModel().getUser().getName());
                    if (model.getCommentModel().getUser().getLocalExpert()) {
                        mCommentedUserName.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.ic_local_expert_badge, 0);
                    } else if (model.getCommentModel().getUser().getInfluencer()) {
                        mCommentedUserName.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, R.drawable.ic_influencer_badge, 0);
                    } else {
                        mCommentedUserName.setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, 0, 0);
                    }
                    mCommentedUserName.setTextColor(context.getResources().getColor(android.R.color.tab_indicator_text));
                    mCommentText.setText(model.getCommentModel().getComment());
                    imageLoader.loadImage(mCommentedUserImage, model.getCommentModel().getUser().getProfilePic(), model.getCommentModel().getUser().getName(), 35);

                } else {
                    mFirstCommentLayout.setVisibility(View.GONE);
                }
            }else{
                mFirstCommentLayout.setVisibility(View.GONE);
            }

            mLikeIcon.setImageResource(model.isLiked() ? R.drawable.ic_liked : R.drawable.ic_like);

            // A null or empty title hides the title view, so it takes no space on the card.
            if (model.getTitle() == null || model.getTitle().isEmpty()) {
                mStoryTitle.setVisibility(View.GONE);
            } else {
                mStoryTitle.setVisibility(View.VISIBLE);
                mStoryTitle.setText(model.getTitle());
            }

            mLikes.setText(String.valueOf(model.getLikes()));
            mShare.setText(String.valueOf(model.getShares()));
            mFacebookShare.setText(String.valueOf(model.getFacebookShares()));

            // When the creator profile is hidden, the date and the report-abuse icon are hidden
            // with it. The date is formatted by days, and only in the shown branch.
            if (!model.getShowCreatorProfile()) {
                mCreatorImage.setVisibility(View.GONE);
                mCreatorName.setVisibility(View.GONE);
                mCreatorBio.setVisibility(View.GONE);
                mDate.setVisibility(View.GONE);
                mReportAbuse.setVisibility(View.GONE);
            } else {
                mCreatorImage.setVisibility(View.VISIBLE);
                mCreatorName.setVisibility(View.VISIBLE);
                mCreatorBio.setVisibility(View.VISIBLE);
                mDate.setVisibility(View.VISIBLE);
                mReportAbuse.setVisibility(View.VISIBLE);
                date = DateUtils.getReadableDateByDays(context, model.getHappenedAt());
                imageLoader.loadImage(mCreatorImage, model.getCreatorProfilePic(), model.getCreator(), 45);
                mCreatorName.setText(model.getCreator());
                if (model.getCreatorLocalExpert()) {
                    mCreatorName.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_local_expert_badge, 0);
                } else if (model.getCreatorInfluencer()) {
                    mCreatorName.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_influencer_badge, 0);
                } else {
                    mCreatorName.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, 0, 0);
                }

                // The bio is shown as it is, without the dot prefix that the story card adds. A
                // null bio gives an empty text.
                mCreatorBio.setText(model.getCreatorBio() != null ? model.getCreatorBio() : "");

                mDate.setText(date);
            }

            // Same count rule as the story card: stored comments minus one, hidden at zero or
            // below.
            mTotalComments.setText(context.getResources().getQuantityString(R.plurals.comments, model.getComments() - 1, model.getComments() - 1));

            mDrumRolls.setText(String.valueOf(model.getDrumrolls()));
            if (model.getComments() - 1 > 0) {
                mTotalComments.setVisibility(View.VISIBLE);
            } else {
                mTotalComments.setVisibility(View.GONE);
            }

            // The script is trimmed before it is shown. A null script clears the text, so a
            // recycled row does not keep an old description.
            if (model.getScript() != null) {
                mStoryDescription.setText(model.getScript().trim());
            } else {
                mStoryDescription.setText(null);
            }

            // The line count is known only after layout, so the check waits for the next pre-draw.
            // It removes its listener at once, so it runs one time per bind. Fewer than 5 lines
            // hides View more; 5 or more shows it. Returning true lets the draw go ahead.
            mStoryDescription.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            mStoryDescription.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (mStoryDescription.getLineCount() < 5) {
                                mViewMore.setVisibility(View.GONE);
                            } else {
                                mViewMore.setVisibility(View.VISIBLE);
                            }
                            return true;
                        }
                    });

            if(! model.isDrumrollEnabled()){
                mDrumRollLayout.setVisibility(View.GONE);
            } else {
                mDrumRollLayout.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Builds a new ImageSliderAdapter on every bind that has more than one medium, with this
         * holder as its click callback, and then ties the indicator to the pager.
         */
        private void initializePager(List<UgcMedium> mediaList) {
            ImageSliderAdapter sliderAdapter = new ImageSliderAdapter(context, mediaList, this);
            mImagePager.setAdapter(sliderAdapter);
            // setAdapter moves the pager to its first page without calling onPageSelected
            currentPagerPosition = 0;
            mIndicator.setViewPager(mImagePager);
        }

        /**
         * Same local like toggle as the story card: it flips the flag, moves the count by one and
         * sets the icon and text without a rebind.
         */
        private void toggleLike(boolean isLiked, int position) {
            tempModel = mStoryList.get(position);
            int likeCount = mStoryList.get(position).getLikes();
            if (isLiked) {
                mLikeIcon.setImageResource(R.drawable.ic_like);
                tempModel.setLiked(false);
                likeCount--;
            } else {
                mLikeIcon.setImageResource(R.drawable.ic_liked);
                tempModel.setLiked(true);
                likeCount++;
            }
            mLikes.setText(String.valueOf(likeCount));
            tempModel.setLikes(likeCount);
            mStoryList.set(position, tempModel);
        }


        @Override
        public void clicked() {
            clickAction();
        }
    }

    /**
     * Stores the error state read by LoaderViewHolder.bind and rebinds the last list position,
     * where the null loader entry is expected to sit. Example: with 21 entries, position 20 is
     * rebound; passing false and null brings back the spinner.
     */
    public void setProgressError(boolean isError, String errorMessage) {
        error = isError;
        errorMsg = errorMessage;
        notifyItemChanged(mStoryList.size() - 1);
    }
}
