/*
 * Shows one story's detail screen, built from a response model passed in as a fragment argument.
 * It shows the media as a single image or video thumbnail, or as a swipeable pager with
 * wrap-around arrows, along with the title, script, counters, creator details and comments. It
 * also wires up taps for like, share, Facebook share, drum roll, posting a comment, back and the
 * creator profile. onCreate reads the arguments, and onViewCreated binds views, creates the
 * comment list and adapter, installs listeners and finally calls populateUI, which sets the
 * storyModel and storyId those listeners read. Server-side effects go through the hosting
 * activity's StoryFragmentInteractionListener, while this fragment updates its own counters right
 * away.
 */
package com.mitalor.ui.fragment;

import agency.tango.android.avatarview.IImageLoader;
import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mitalor.GlideApp;
import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.CommentModel;
import com.mitalor.model.IndividualStoryResponseModel;
import com.mitalor.model.StoryModel;
import com.mitalor.model.UgcMedium;
import com.mitalor.ui.activity.AddBasicProfileActivity;
import com.mitalor.ui.activity.DrumRollContactChooserActivity;
import com.mitalor.ui.activity.MediaViewerActivity;
import com.mitalor.ui.activity.ProfileActivity;
import com.mitalor.ui.activity.WebviewActivity;
import com.mitalor.ui.adapter.ImageSliderAdapter;
import com.mitalor.ui.adapter.StoryCommentsAdapter;
import com.mitalor.ui.views.GlideLoader;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.SessionManager;
import com.mitalor.utils.StoryShareLinkGenerator;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;

/**
 * Receives page taps from the image slider through clicked(), and drum roll dialog callbacks
 * through the two onDrumRollDialog methods.
 */
public class StoryDetailFragment extends Fragment implements ImageSliderAdapter.ImageClickListener, DrumRollDialog.DrumRollDialogActionListener {
    private static final String TAG = StoryDetailFragment.class.getSimpleName();
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_RESPONSE_MODEL = "param1";
    private static final String ARG_FROM_COMMENT = "param2";
    /**
     * Request code for the contact chooser; onActivityResult only reacts to results carrying this
     * code.
     */
    private static final int DRUM_REQUEST = 99;
    private RecyclerView mComments;
    private TextView mContentTitle;
    private TextView mContentDescription;
    private TextView mContentLike;
    private TextView mContentShares;
    private TextView mContentDrumRolls;
    private TextView mFBShares;
    private TextView mCreatorName;
    private TextView mCreatorBio;
    private EditText mCommentText;
    /**
     * Read from the arguments in onCreate; populateUI derives storyModel and storyId from it.
     */
    private IndividualStoryResponseModel responseModel;
    private List<CommentModel> mCommentList;
    private StoryCommentsAdapter mStoryCommentsAdapter;
    private SessionManager sessionManager;
    /**
     * When true, onViewCreated scrolls the screen down to the comments list.
     */
    private boolean fromComment;
    private StoryModel storyModel;
    private String storyId;
    private ImageButton mPostComment;
    private ImageView mContentImage;
    private AvatarView mCreatorImage;
    private ImageView mLikeContent;
    private ImageView mForward;
    private ImageView mBackward;
    private ImageView mPlayIcon;
    private FrameLayout mMediaLayout;
    private ViewPager mViewPager;
    private CircleIndicator mIndicator;
    private RelativeLayout mViewPagerLayout;
    /**
     * Index of the media item on screen, starting at 0. The page-change listener and both arrow
     * handlers keep it current, and clicked() passes it to the full-screen viewer.
     */
    private int currentPagerPosition = 0;

    /**
     * Set in onAttach and cleared in onDetach, so the click handlers check it for null before
     * calling the host.
     */
    private StoryFragmentInteractionListener mListener;

    private void initializePager(List<UgcMedium> ugcMediaList) {
        // Passing this as the click listener makes a tap on any pager page call clicked(); the
        // indicator is then bound to the same pager so its dots follow the pages.
        mViewPager.setAdapter(new ImageSliderAdapter(getActivity(), ugcMediaList, this));
        mIndicator.setViewPager(mViewPager);

    }

    /**
     * Created in onCreate and used only to load the creator's avatar.
     */
    private IImageLoader imageLoader;

    public StoryDetailFragment() {
        // Required empty public constructor
    }

    public static StoryDetailFragment newInstance(IndividualStoryResponseModel responseModel, boolean fromComment) {
        StoryDetailFragment fragment = new StoryDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_RESPONSE_MODEL, responseModel);
        args.putBoolean(ARG_FROM_COMMENT, fromComment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the views, mCommentList and mStoryCommentsAdapter to exist already, so it is called at
     * the end of onViewCreated. It also sets storyModel and storyId, which every listener uses
     * afterwards.
     */
    private void populateUI(IndividualStoryResponseModel responseModel) {
        storyModel = responseModel.getStory();
        storyId = storyModel.getStoryId();
        List<UgcMedium> ugcMediaList = storyModel.getUgcMedia();
        // Picks one of three media layouts by count. No media hides the whole media frame, two or
        // more (for example 3) use the pager, and exactly one shows the plain image view.
        if (ugcMediaList.size() == 0) {
            mMediaLayout.setVisibility(View.GONE);
        } else if (ugcMediaList.size() > 1) {
            // Setup ViewPager
            mContentImage.setVisibility(View.GONE);
            initializePager(ugcMediaList);
        } else {
            // Show single image
            mContentImage.setVisibility(View.VISIBLE);
            mViewPagerLayout.setVisibility(View.GONE);
            mForward.setVisibility(View.GONE);
            mBackward.setVisibility(View.GONE);
            UgcMedium ugcMedium = ugcMediaList.get(0);
            String mediaUrl;
            // Only type "img" loads the full file; any other type shows the thumbnail with a play
            // icon on top.
            if (ugcMedium.getFileType().equalsIgnoreCase("img")) {
                mediaUrl = ugcMedium.getFile();
                mPlayIcon.setVisibility(View.GONE);
            } else {
                mediaUrl = ugcMedium.getThumbnail();
                mPlayIcon.setVisibility(View.VISIBLE);
            }
            GlideApp.with(this)
                    .load(mediaUrl)
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(mContentImage);
        }

        if (storyModel.isLiked()) {
            mLikeContent.setImageResource(R.drawable.ic_liked);
        } else {
            mLikeContent.setImageResource(R.drawable.ic_like);
        }

        if (storyModel.getTitle() != null && !storyModel.getTitle().isEmpty()) {
            mContentTitle.setVisibility(View.VISIBLE);
            mContentTitle.setText(storyModel.getTitle());
        } else {
            mContentTitle.setVisibility(View.GONE);
        }
        mContentDescription.setText(storyModel.getScript());
        mContentLike.setText(String.valueOf(storyModel.getLikes()));
        mContentShares.setText(String.valueOf(storyModel.getShares()));
        mFBShares.setText(String.valueOf(storyModel.getFacebookShares()));
        mContentDrumRolls.setText(String.valueOf(storyModel.getDrumrolls()));
        // INVISIBLE rather than GONE keeps the creator area's space in the layout.
        if (!storyModel.getShowCreatorProfile()) {
            mCreatorName.setVisibility(View.INVISIBLE);
            mCreatorImage.setVisibility(View.INVISIBLE);
            mCreatorBio.setVisibility(View.INVISIBLE);
        } else {
            mCreatorName.setText(storyModel.getCreator());
            imageLoader.loadImage(mCreatorImage, storyModel.getCreatorProfilePic(), storyModel.getCreator(), 50);
            // Checked in order, so a creator who is both a local expert and an influencer gets
            // only the local-expert badge.
            if (storyModel.getCreatorLocalExpert()) {
                mCreatorName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_local_expert_badge, 0);
            } else if (storyModel.getCreatorInfluencer()) {
                mCreatorName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_influencer_badge, 0);
            }

            // With a null bio the view keeps whatever text the layout gave it.
            if (storyModel.getCreatorBio() != null) {
                mCreatorBio.setText(storyModel.getCreatorBio());
            }
        }
        if (storyModel.getCommentingEnabled()) {
            // Appends to the same list the adapter was built on in onViewCreated, so
            // notifyDataSetChanged shows these comments.
            mCommentList.addAll(responseModel.getComments());
            mStoryCommentsAdapter.setStoryModel(storyModel);
            mStoryCommentsAdapter.notifyDataSetChanged();
        } else {
            mComments.setVisibility(View.GONE);
            mPostComment.setVisibility(View.GONE);
            mCommentText.setVisibility(View.GONE);
        }
        // Open web links found in the activity's text in the in-app web view
        BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, getActivity()).setOnLinkClickListener((textView, url) -> {
            Intent intent = new Intent(getActivity(), WebviewActivity.class);
            intent.putExtra(StringConstants.WEB_URL, url);
            // The story is sent along with the URL so the web view screen has it too.
            intent.putExtra(StringConstants.STORY_MODEL, storyModel);
            startActivity(intent);
            return true;
        });
    }

    /**
     * Removes any dialog still registered under the same tag before showing a new one, which
     * prevents two stacked copies. Adding to the back stack lets Back dismiss it.
     */
    private void showDrumRollDialog(String storyId) {
        DrumRollDialog drumRollDialog = DrumRollDialog.newInstance(storyId);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("otp_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        drumRollDialog.show(ft, "otp_dialog");
    }

    /**
     * The argument is the current state and gets flipped. For example, a liked story with 12 likes
     * shows the plain icon and 11, and storyModel stores false and 11.
     */
    private void toggleLike(boolean isLiked) {
        int likes = storyModel.getLikes();
        if (isLiked) {
            mLikeContent.setImageResource(R.drawable.ic_like);
            storyModel.setLiked(false);
            likes--;
        } else {
            mLikeContent.setImageResource(R.drawable.ic_liked);
            storyModel.setLiked(true);
            likes++;
        }
        mContentLike.setText(String.valueOf(likes));
        storyModel.setLikes(likes);
    }

    /**
     * Reached from a pager page tap and from a tap on the single image. In the single-image case
     * currentPagerPosition stays 0.
     */
    @Override
    public void clicked() {
        Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.UGC_MEDIA_FULL_SCREEN_OPENED, Analytics.StoryActionSource.STORY_PAGE);
        Intent intent = new Intent(MyApplication.getAppContext(), MediaViewerActivity.class);
        intent.putExtra(StringConstants.STORY_MODEL, storyModel);
        intent.putExtra(StringConstants.POSITION, this.currentPagerPosition);
        startActivity(intent);
    }

    /**
     * Clears the input and hides the keyboard, then appends the comment locally at the end of the
     * list. The inserted index is size - 1.
     */
    public void commentSuccessful(String commentText) {
        mCommentText.setText(null);
        mCommentText.clearFocus();
        // Hides the keyboard that was opened for mCommentText, using that view's window token.
        InputMethodManager imm = (InputMethodManager) MyApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentText.getWindowToken(), 0);
        // The new comment is built from the stored data of the current user and only shows
        // locally. Sending it to the server is left to the listener.
        mCommentList.add(new CommentModel(commentText, sessionManager.getKeyUserData()));
        mStoryCommentsAdapter.notifyItemInserted(mCommentList.size() - 1);
    }

    /**
     * Called both after a direct drum roll and after the contact chooser returns RESULT_OK; it
     * raises the model count and the label by one.
     */
    public void increaseDrumCount() {
        storyModel.setDrumrolls(storyModel.getDrumrolls() + 1);
        mContentDrumRolls.setText(String.valueOf(storyModel.getDrumrolls()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails at attach time.
        if (context instanceof StoryFragmentInteractionListener) {
            mListener = (StoryFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement StoryFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.responseModel = getArguments().getParcelable(ARG_RESPONSE_MODEL);
            this.fromComment = getArguments().getBoolean(ARG_FROM_COMMENT);
        }
        // The avatar loader is created once per fragment instance and not per view.
        imageLoader = new GlideLoader();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_story_detail, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Dismissing the dialog needs no action here.
     */
    @Override
    public void onDrumRollDialogDismissed() {

    }

    @Override
    public void onDrumRollDialogOkPressed(String storyId) {
        // The chooser's result comes back to onActivityResult under DRUM_REQUEST.
        Intent intent = new Intent(getActivity(), DrumRollContactChooserActivity.class);
        intent.putExtra(StringConstants.STORY_ID, storyId);
        startActivityForResult(intent, DRUM_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser returns RESULT_OK once the drum roll went out.
        if (requestCode == DRUM_REQUEST && resultCode == Activity.RESULT_OK) {
            increaseDrumCount();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views found below are the ones populateUI and the listeners depend on, so binding
        // must finish before either runs.
        mComments = view.findViewById(R.id.rv_comments);
        LinearLayout commentLayout = view.findViewById(R.id.layout_comment_ugc);
        LinearLayout likeLayout = view.findViewById(R.id.like_layout_content);
        LinearLayout shareLayout = view.findViewById(R.id.share_layout_content);
        LinearLayout fbShareLayout = view.findViewById(R.id.share_layout_fb);
        LinearLayout drumRollLayout = view.findViewById(R.id.layout_drum_roll);
        mViewPagerLayout = view.findViewById(R.id.layout_story_media);
        mMediaLayout = view.findViewById(R.id.content_image_frame);
        mViewPager = view.findViewById(R.id.image_pager);
        mIndicator = view.findViewById(R.id.circle_indicator);
        mContentImage = view.findViewById(R.id.iv_content_image);
        mPlayIcon = view.findViewById(R.id.iv_icon_play);
        mCreatorImage = view.findViewById(R.id.iv_content_creator);
        mLikeContent = view.findViewById(R.id.iv_like_content);
        mForward = view.findViewById(R.id.iv_content_forward);
        mBackward = view.findViewById(R.id.iv_content_back);
        mPostComment = view.findViewById(R.id.btn_post_comment);
        mCommentText = view.findViewById(R.id.et_comment_text);
        mContentTitle = view.findViewById(R.id.tv_content_title);
        mCreatorName = view.findViewById(R.id.tv_content_creator_name);
        mCreatorBio = view.findViewById(R.id.tv_content_creator_bio);
        mContentDescription = view.findViewById(R.id.tv_content_description);
        mContentLike = view.findViewById(R.id.tv_like_content);
        mContentShares = view.findViewById(R.id.tv_share_content);
        mFBShares = view.findViewById(R.id.tv_share_fb);
        mContentDrumRolls = view.findViewById(R.id.tv_drum_roll);

        sessionManager = SessionManager.getInstance();
        // Starts empty; populateUI fills it when commenting is enabled, and commentSuccessful
        // appends to it.
        mCommentList = new ArrayList<>();
        mStoryCommentsAdapter = new StoryCommentsAdapter(getActivity(), mCommentList);
        mComments.setItemAnimator(new DefaultItemAnimator());
        mComments.setAdapter(mStoryCommentsAdapter);
        if (fromComment) {
            // Posting the scroll to the main thread's queue runs it after onViewCreated returns,
            // so rv_comments has a laid-out top to scroll to.
            new Handler().post(() -> view.findViewById(R.id.layout_ugc_detail).scrollTo(0, view.findViewById(R.id.rv_comments).getTop()));
        }
        // A user id of 0 means no logged-in user, so these actions are hidden.
        if (sessionManager.getKeyUserId() == 0) {
            // user not logged in
            commentLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            likeLayout.setVisibility(View.GONE);
            drumRollLayout.setVisibility(View.GONE);
        }

        // The text is trimmed first, so whitespace-only input counts as empty. The tap is reported
        // even then, but COMMENT_SUBMITTED is only reported for non-empty text.
        mPostComment.setOnClickListener(view1 -> {
            String commentText = mCommentText.getText().toString().trim();
            Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.COMMENT_SUBMIT_ICON_TAPPED, Analytics.StoryActionSource.STORY_PAGE);
            if (commentText.isEmpty()) {
                return;
            }
            Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.COMMENT_SUBMITTED, Analytics.StoryActionSource.STORY_PAGE);
            // Posting needs a profile, basic or full. Otherwise the text is handed to profile
            // setup so the comment can be sent after it.
            if (sessionManager.getKeyBasicProfileAdded() || sessionManager.getKeyProfileAdded()) {
                // The comment is inserted locally and the input cleared before the host is asked
                // to send it.
                if (mListener != null && isAdded()) {
                    commentSuccessful(commentText);
                    mListener.commented(commentText);
                }
            } else {
                // The profile setup screen gets the story id, the text and a from-comment flag so
                // it can send the comment afterwards.
                Intent intent = new Intent(MyApplication.getAppContext(), AddBasicProfileActivity.class);
                intent.putExtra(StringConstants.STORY_ID, storyId);
                intent.putExtra(StringConstants.COMMENT, commentText);
                intent.putExtra(StringConstants.FROM_COMMENT, true);
                startActivity(intent);

            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept in step with swipes so the arrows and the full-screen viewer start from the
                // page shown.
                currentPagerPosition = position;
                Analytics.reportUgcCarouselSwipe(storyModel, position, "storyScreen");
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        likeLayout.setOnClickListener(view1 -> {
            Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.LIKE, Analytics.StoryActionSource.STORY_PAGE);
            // The icon and count change locally before the host is told; the action name
            // "like_toggle" carries no direction.
            toggleLike(storyModel.isLiked());
            if (mListener != null) {
                mListener.postAction(storyId, "like_toggle");
            }
        });

        shareLayout.setOnClickListener(view1 -> {
            Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.SHARE, Analytics.StoryActionSource.STORY_PAGE);
            if (getActivity() != null) {
                // Both share buttons use the same generator and source tag; only the last flag
                // differs, true here and false for Facebook.
                StoryShareLinkGenerator.generate(getActivity(), storyModel, "shareFromStoryScreen", true);
            }
            if (mListener != null) {
                mListener.postAction(storyId, "share");
            }
        });

        fbShareLayout.setOnClickListener(view1 -> {
            Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.FACEBOOK_SHARE, Analytics.StoryActionSource.STORY_PAGE);
            if (getActivity() != null) {
                StoryShareLinkGenerator.generate(getActivity(), storyModel, "shareFromStoryScreen", false);
            }
            if (mListener != null) {
                mListener.postAction(storyId, "facebook_share");
            }
        });

        drumRollLayout.setOnClickListener(view1 -> {
            // Once drum rolls are activated, a tap posts directly, adds one to the count and shows
            // a toast, but only while a listener is attached. Otherwise the first-time dialog
            // opens, and its OK leads to the contact chooser.
            if (sessionManager.isDrumRollActivated()) {
                if (mListener != null) {
                    Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.DRUMROLL_TAPPED, Analytics.StoryActionSource.STORY_PAGE);
                    mListener.postAction(storyModel.getStoryId(), "drum_roll");
                    increaseDrumCount();
                    Toast.makeText(getContext(), getString(R.string.message_drum_roll_success), Toast.LENGTH_SHORT).show();
                }
            } else {
                Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.FIRST_DRUMROLL_TAPPED, Analytics.StoryActionSource.STORY_PAGE);
                showDrumRollDialog(storyModel.getStoryId());
            }
        });

        view.findViewById(R.id.iv_back).setOnClickListener(view1 -> {
            if (mListener != null) {
                Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.BACK_PRESSED, Analytics.StoryActionSource.STORY_PAGE);
                mListener.backPressed();
            }
        });
        mContentImage.setOnClickListener(view1 -> {
            clicked();
        });
        mCreatorImage.setOnClickListener(view1 -> {
            Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.PROFILE_PIC_TAPPED, Analytics.StoryActionSource.STORY_PAGE);
            Intent intent = new Intent(MyApplication.getAppContext(), ProfileActivity.class);
            intent.putExtra(StringConstants.USER_ID, storyModel.getCreatorId());
            startActivity(intent);
        });

        mForward.setOnClickListener(view1 -> {
            // Forward wraps from the last item to the first. With 3 items at index 2 the position
            // becomes -1, then the pre-increment selects 0.
            if (currentPagerPosition == storyModel.getUgcMedia().size() - 1) {
                currentPagerPosition = -1;
            }
            mViewPager.setCurrentItem(++currentPagerPosition, true);
        });
        mBackward.setOnClickListener(view1 -> {
            // Backward wraps from the first item to the last. With 3 items at index 0 the position
            // becomes 3, then the pre-decrement selects 2.
            if (currentPagerPosition == 0) {
                currentPagerPosition = storyModel.getUgcMedia().size();
            }
            mViewPager.setCurrentItem(--currentPagerPosition, true);
        });
        // Runs after all listeners are installed; the lines below need the storyModel it sets.
        populateUI(responseModel);

        // A logged-out user stays hidden from the earlier check, since VISIBLE is only set when
        // the user id is not 0.
        if (!storyModel.isDrumrollEnabled()) {
            drumRollLayout.setVisibility(View.GONE);
        } else if (sessionManager.getKeyUserId() != 0) {
            drumRollLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Host callbacks. postAction gets one of "like_toggle", "share", "facebook_share" or
     * "drum_roll", and commented gets the trimmed comment text.
     */
    public interface StoryFragmentInteractionListener {
        void backPressed();

        void postAction(String storyId, String action);

        void commented(String commentText);
    }
}
