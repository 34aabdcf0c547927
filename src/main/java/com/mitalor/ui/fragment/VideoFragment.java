/*
 * Shows one story as a page: its video plays in ExoPlayer, and the creator, counts and action
 * buttons (comment, like, share, Facebook share, drum roll) sit around it. The host activity must
 * implement VideoFragmentInteractionListener, because onAttach throws otherwise, and most actions
 * are sent to it and to Analytics. The player exists only between onResume and onPause. onResume
 * builds it from the story's DASH URL or plain video URL, and onPause releases it after saving the
 * resume point and the autoplay flag, so a returning page continues where it stopped. While the
 * player is ready, the videoProgress Runnable polls the position once a second and feeds
 * VideoAnalyticsEvents, whose returned counters are kept for the next tick.
 */
package com.mitalor.ui.fragment;

import agency.tango.android.avatarview.IImageLoader;
import agency.tango.android.avatarview.views.AvatarView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.mitalor.GlideApp;
import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.StoryModel;
import com.mitalor.ui.activity.DrumRollContactChooserActivity;
import com.mitalor.ui.activity.ProfileActivity;
import com.mitalor.ui.activity.VideoPlayerActivity;
import com.mitalor.ui.views.GlideLoader;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.SessionManager;
import com.mitalor.utils.StoryShareLinkGenerator;
import com.mitalor.utils.StringUtils;
import com.mitalor.utils.VideoAnalyticsEvents;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VideoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoFragment extends Fragment implements Player.EventListener, DrumRollDialog.DrumRollDialogActionListener {

    /**
     * Bundle keys written by newInstance and read in onCreate and in the progress runnable; both
     * sides use these constants, so only their sameness matters.
     */
    private static final String ARG_STORY_MODEL = "param1";
    private static final String ARG_POSITION = "position";
    /**
     * Request code that lets onActivityResult recognise the contact chooser's answer as a drum
     * roll result.
     */
    private static final int DRUM_REQUEST = 99;

    /**
     * Story shown by this page. It is read from the arguments in onCreate and used unchecked by
     * later methods, and toggleLike and increaseDrumCount change its like and drum roll counts in
     * place.
     */
    private StoryModel storyModel;

    private PlayerView mPlayerView;
    private ImageView mThumbnailView, mLikeContent;
    private AvatarView mCreatorImage;
    private TextView mCreatorName, mShareCount, mLikeCount, mDrumRollCount, mFBShareCount;
    private ProgressBar mProgress;

    /**
     * Host activity, set in onAttach and cleared in onDetach; the click handlers check it for null
     * before calling it.
     */
    private VideoFragmentInteractionListener mListener;

    /**
     * Created in onViewCreated and cleared in onDetach; it schedules the videoProgress loop.
     */
    private Handler mHandler;
    private SessionManager sessionManager;
    private IImageLoader imageLoader;

    /**
     * Non-null only between initializePlayer and releasePlayer, which is why the callbacks and
     * click handlers check it before use.
     */
    private SimpleExoPlayer mPlayer;

    /**
     * Static, so every page shares one meter; it goes to the player builder and to the DASH HTTP
     * data source factory.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER =
            new DefaultBandwidthMeter();

    /**
     * Whether playback starts on its own. It is set true for each new view, then copied from the
     * player's play-when-ready flag on release, so a page the user paused stays paused after
     * onPause and onResume.
     */
    private boolean shouldAutoPlay;
    /**
     * Resume point. These 0 values are replaced by the unset markers in onViewCreated through
     * clearResumePosition before any player is built.
     */
    private int currentWindow = 0;
    private long playbackPosition = 0;
    /**
     * Counts of analytics milestones already sent. Each tick passes them to
     * VideoAnalyticsEvents.post and stores the array it returns, so the same milestone is not sent
     * twice.
     */
    private int percentsFiredCount = 0;
    private int secondsFiredCount = 0;
    /**
     * Duration in milliseconds, read each time the player reports ready; the progress runnable
     * compares the position against it.
     */
    private long totalDuration;

    public VideoFragment() {
        // Required empty public constructor
    }

    /**
     * Fails at once with a RuntimeException if the host does not implement the listener, so
     * mListener is null only after onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VideoFragmentInteractionListener) {
            mListener = (VideoFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement VideoFragmentInteractionListener");
        }
    }

    /**
     * Without arguments storyModel stays null; newInstance always sets them. The session manager
     * is the shared instance, and the image loader is a fresh GlideLoader per page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            storyModel = getArguments().getParcelable(ARG_STORY_MODEL);
        }
        sessionManager = SessionManager.getInstance();
        imageLoader = new GlideLoader();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created on the main thread, so the progress runnable it runs can touch the views.
        mHandler = new Handler();
        mPlayerView = view.findViewById(R.id.player_story);
        mThumbnailView = view.findViewById(R.id.exo_thumbnail);
        mCreatorImage = view.findViewById(R.id.iv_creator_image);
        mLikeContent = view.findViewById(R.id.iv_like_story);
        mCreatorName = view.findViewById(R.id.tv_creator_name);
        mShareCount = view.findViewById(R.id.tv_share_story);
        mFBShareCount = view.findViewById(R.id.tv_share_fb);

        mLikeCount = view.findViewById(R.id.tv_like_story);
        mDrumRollCount = view.findViewById(R.id.tv_drum_roll);
        mProgress = view.findViewById(R.id.progress_story_video);

        Button btnSignup = view.findViewById(R.id.btn_signup);
        TextView tvSignup = view.findViewById(R.id.tv_signup);
        LinearLayout layoutCommentActions = view.findViewById(R.id.layout_comment_story);
        LinearLayout layoutPostActions = view.findViewById(R.id.layout_share);
        LinearLayout layoutFBActions = view.findViewById(R.id.layout_share_fb);
        LinearLayout layoutLikeActions = view.findViewById(R.id.layout_like);
        LinearLayout layoutDrumActions = view.findViewById(R.id.layout_drum_roll);

        // Each new view starts with autoplay on and no resume point, so the first initializePlayer
        // skips the seek and starts from the default position.
        shouldAutoPlay = true;
        clearResumePosition();

        // A user id of 0 is treated as signed out: the comment, share, like and drum roll actions
        // are hidden and the sign-up prompt stays. Otherwise the prompt is hidden. The Facebook
        // share layout is visible in both cases.
        if (sessionManager.getKeyUserId() == 0) {
            layoutCommentActions.setVisibility(View.GONE);
            layoutPostActions.setVisibility(View.GONE);
            layoutLikeActions.setVisibility(View.GONE);
            layoutDrumActions.setVisibility(View.GONE);
        } else {
            btnSignup.setVisibility(View.GONE);
            tvSignup.setVisibility(View.GONE);
        }

        // The back arrow reports the action, then asks the host to go back; without a listener the
        // tap does nothing.
        view.findViewById(R.id.iv_video_back).setOnClickListener(v -> {
            if (mListener != null) {
                Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.BACK_PRESSED, Analytics.StoryActionSource.STORY_PAGE);
                mListener.videoBackPressed();
            }
        });

        // The comment box opens comments through the host without an analytics report, unlike the
        // comment layout below.
        view.findViewById(R.id.et_cmt).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.videoComment();
            }
        });

        // The sign-up button uses the same host back callback as the back arrow.
        btnSignup.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.videoBackPressed();
            }
        });

        layoutCommentActions.setOnClickListener(v -> {
            if (mListener != null) {
                Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.COMMENTS_TEXT_BOX_TAPPED, Analytics.StoryActionSource.STORY_PAGE);
                mListener.videoComment();
            }
        });

        // Changes the like locally before telling the host "like_toggle". It works from the
        // current flag: a liked story with 10 likes becomes not liked with 9.
        layoutLikeActions.setOnClickListener(v -> {
            Analytics.reportStoryAction(storyModel,null, Analytics.StoryAction.LIKE, Analytics.StoryActionSource.STORY_PAGE);
            toggleLike(storyModel.isLiked());
            if (mListener != null) {
                mListener.videoPostAction(storyModel.getStoryId(), "like_toggle");
            }
        });

        // The share link is generated with true here and false in the Facebook handler below; each
        // handler then reports its own action name to the host.
        layoutPostActions.setOnClickListener(v -> {
            Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.SHARE, Analytics.StoryActionSource.STORY_PAGE);
            if (getActivity() != null) {
                StoryShareLinkGenerator.generate(getActivity(), storyModel, "shareFromStoryScreen", true);
            }
            if (mListener != null) {
                mListener.videoPostAction(storyModel.getStoryId(), "share");
            }
        });

        layoutFBActions.setOnClickListener(v -> {
            Analytics.reportStoryAction(storyModel,null, Analytics.StoryAction.FACEBOOK_SHARE, Analytics.StoryActionSource.STORY_PAGE);
            if (getActivity() != null) {
                StoryShareLinkGenerator.generate(getActivity(), storyModel, "shareFromStoryScreen", false);
            }
            if (mListener != null) {
                mListener.videoPostAction(storyModel.getStoryId(), "facebook_share");
            }
        });

        // With drum roll already activated, the tap counts at once: the host is told, the local
        // count rises by one and a toast shows, all only while a listener is attached. Otherwise
        // playback pauses and the first-time dialog opens; onDrumRollDialogDismissed resumes
        // playback.
        layoutDrumActions.setOnClickListener(v -> {
            if (sessionManager.isDrumRollActivated()) {
                if (mListener != null) {
                    Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.DRUMROLL_TAPPED, Analytics.StoryActionSource.STORY_PAGE);
                    mListener.videoPostAction(storyModel.getStoryId(), "drum_roll");
                    increaseDrumCount();
                    Toast.makeText(getContext(), getString(R.string.message_drum_roll_success), Toast.LENGTH_SHORT).show();
                }

            } else {
                if (mPlayer != null) {
                    mPlayer.setPlayWhenReady(false);
                }
                Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.FIRST_DRUMROLL_TAPPED, Analytics.StoryActionSource.STORY_PAGE);
                showDrumRollDialog(storyModel.getStoryId());
            }
        } );

        // The story's video in the full-screen player, with the details its analytics and share
        // need.
        view.findViewById(R.id.iv_toggle_screen).setOnClickListener(v -> {
            Analytics.reportFullScreenVideoShown(storyModel);
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            // The DASH URL is preferred when present, and IS_DASH tells the player activity which
            // kind it got; initializePlayer and buildMediaSource make the same choice.
            intent.putExtra(StringConstants.VIDEO_URL, storyModel.getDashVideo() != null ? storyModel.getDashVideo() : storyModel.getVideo());
            intent.putExtra(StringConstants.IS_DASH, storyModel.getDashVideo() != null);
            intent.putExtra(StringConstants.STORY_ID, storyModel.getStoryId());
            intent.putExtra(StringConstants.DISTRICT_ID, storyModel.getDistrictId());
            intent.putExtra(StringConstants.DISTRICT_NAME, storyModel.getDistrictName());
            intent.putExtra(StringConstants.CATEGORY_NAME, storyModel.getCategoryName());
            intent.putExtra(StringConstants.STORY_TITLE, storyModel.getTitle());
            intent.putExtra(StringConstants.STORY_THUMBNAIL, storyModel.getThumbnail());
            intent.putExtra(StringConstants.VIRAL_FACTOR, storyModel.getViralFactor());
            // putStringArrayListExtra needs an ArrayList, so the tag list is cast to one.
            intent.putStringArrayListExtra(StringConstants.TAGS, (ArrayList<String>) storyModel.getTags());
            startActivity(intent);
        });

        // Tapping the avatar opens the creator's profile by creator id.
        mCreatorImage.setOnClickListener(v -> {
            Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.PROFILE_PIC_TAPPED, Analytics.StoryActionSource.STORY_PAGE);
            Intent intent = new Intent(MyApplication.getAppContext(), ProfileActivity.class);
            intent.putExtra(StringConstants.USER_ID, storyModel.getCreatorId());
            startActivity(intent);
        });

        // Fills the views from storyModel once all listeners are in place.
        populateUI();

        // This runs after the sign-in check above, so it shows the drum roll action only to a
        // signed-in user.
        if (!storyModel.isDrumrollEnabled()) {
            layoutDrumActions.setVisibility(View.GONE);
        } else if (sessionManager.getKeyUserId() != 0) {
            layoutDrumActions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the story and its list position in the arguments so they survive the fragment being
     * re-created. The position is read only by the progress runnable, for analytics.
     */
    public static VideoFragment newInstance(StoryModel storyModel, int position) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_STORY_MODEL, storyModel);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Drops the handler and host references; the click handlers check mListener before calling it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mHandler = null;
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface VideoFragmentInteractionListener {
        void videoBackPressed();
        void videoComment();
        /**
         * Receives the story id and an action name; the names used here are "like_toggle",
         * "share", "facebook_share" and "drum_roll".
         */
        void videoPostAction(String postId, String action);
    }

    /**
     * If the story hides its creator, the avatar and name are hidden. Otherwise the avatar loads
     * at size 50 and the name is capitalised. The local expert badge wins over the influencer
     * badge, and with neither flag no badge is set here.
     */
    private void populateUI() {
        if (!storyModel.getShowCreatorProfile()) {
            mCreatorImage.setVisibility(View.GONE);
            mCreatorName.setVisibility(View.GONE);
        } else {
            imageLoader.loadImage(mCreatorImage, storyModel.getCreatorProfilePic(), storyModel.getCreator(), 50);
            mCreatorName.setText(StringUtils.capitalizeFirstCharacter(storyModel.getCreator()));

            if (storyModel.getCreatorLocalExpert()) {
                mCreatorName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_local_expert_badge, 0);
            } else if (storyModel.getCreatorInfluencer()) {
                mCreatorName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_influencer_badge, 0);
            }
        }

        // Load thumbnail
        GlideApp.with(MyApplication.getAppContext()).load(storyModel.getThumbnail())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(mThumbnailView);
        // Counts are shown as plain decimal text; toggleLike and increaseDrumCount later update
        // the like and drum roll labels.
        mShareCount.setText(String.valueOf(storyModel.getShares()));
        mFBShareCount.setText(String.valueOf(storyModel.getFacebookShares()));
        mLikeCount.setText(String.valueOf(storyModel.getLikes()));
        mDrumRollCount.setText(String.valueOf(storyModel.getDrumrolls()));

        // The like icon starts from the story's liked flag; toggleLike keeps it in step after
        // that.
        if (storyModel.isLiked()) {
            mLikeContent.setImageResource(R.drawable.ic_liked);
        } else {
            mLikeContent.setImageResource(R.drawable.ic_like_white);
        }
    }

    /**
     * Hides the system bars each time the page resumes. A player is built only when none exists,
     * so a resume never creates a second one.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        if (mPlayer == null) {
            initializePlayer();
        }
    }

    /**
     * Releasing on every pause saves the resume point, stops the progress loop and frees the
     * player.
     */
    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    // Low-level Player Util
    private void initializePlayer() {
        // Create a default TrackSelector
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        // Adaptive selection lets DASH streams switch renditions based on the bandwidth measured
        // by BANDWIDTH_METER.
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // Create a default LoadControl
        LoadControl loadControl = new DefaultLoadControl();

        // Create the player instance
        mPlayer = new SimpleExoPlayer.Builder(getActivity(), new DefaultRenderersFactory(getActivity())).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(BANDWIDTH_METER).build();

        // Set the ExoPlayer
        mPlayerView.setPlayer(mPlayer);

        // Uses the same DASH-first choice as the full-screen intent and buildMediaSource.
        String source = storyModel.getDashVideo()!=null? storyModel.getDashVideo() : storyModel.getVideo();

        // A story without a video leaves the player empty.
        if (source == null) {
            return;
        }

        // Create MediaSource from the story video
        MediaSource mediaSource = buildMediaSource(Uri.parse(source));

        // This is false only before the first release, while clearResumePosition's marker is still
        // set. After a release, updateResumePosition stores a real window index, so the new player
        // seeks back to the saved point.
        boolean haveStartPosition = currentWindow != C.INDEX_UNSET;

        // When a seek was made, prepare is called with resetPosition false so the seek is kept. On
        // a fresh start, true starts at the default position.
        if (haveStartPosition) {
            mPlayer.seekTo(currentWindow, playbackPosition);
        }

        // Start the playback
        mPlayer.prepare(mediaSource, !haveStartPosition, false);
        // Each new player gets this listener once; releasePlayer discards the whole player, so
        // listeners do not pile up.
        mPlayer.addListener(this);

        // Restores the saved autoplay choice, which is true on first show.
        mPlayer.setPlayWhenReady(shouldAutoPlay);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Ready hides the spinner and thumbnail, records the duration and restarts the progress loop.
     * Buffering shows the spinner again. Ended hides the spinner and stops the loop. The thumbnail
     * is not shown again once hidden.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if(playbackState == Player.STATE_READY && mPlayer != null) {
            mProgress.setVisibility(View.GONE);
            mThumbnailView.setVisibility(View.GONE);

            // ExoPlayer returns C.TIME_UNSET here when the duration is not yet known.
            totalDuration = mPlayer.getDuration();
            // One progress loop at a time: ready is reported again after a rebuffer or a pause
            mHandler.removeCallbacks(videoProgress);
            mHandler.post(videoProgress);
        }

        if(playbackState == Player.STATE_BUFFERING && mPlayer != null) {
            mProgress.setVisibility(View.VISIBLE);
        }

        if(playbackState == Player.STATE_ENDED && mPlayer != null) {
            mProgress.setVisibility(View.GONE);
            mHandler.removeCallbacks(videoProgress);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    /**
     * Hides the spinner and shows a long toast using the application context; the player itself is
     * released later in onPause.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        mProgress.setVisibility(View.GONE);
        Toast.makeText(MyApplication.getAppContext(), getString(R.string.video_playing_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,
                                TrackSelectionArray trackSelections) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Full-screen, sticky immersive flags on the player view. This runs on each resume and again
     * when the drum roll dialog closes.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        mPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * The order matters: the resume point and play flag are read before release because the player
     * cannot be queried afterwards. The watched position in milliseconds is reported, and the loop
     * is removed before release because the runnable reads mPlayer. Setting it to null lets
     * onResume build a fresh player.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            updateResumePosition();
            shouldAutoPlay = mPlayer.getPlayWhenReady();
            Analytics.reportVideoDuration(storyModel.getStoryId(), storyModel.getDistrictId(), storyModel.getDistrictName(), storyModel.getCategoryName(), storyModel.getTitle(), playbackPosition, storyModel.getViralFactor(), storyModel.getTags());
            mHandler.removeCallbacks(videoProgress);
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * The user agent is the app name in both branches. DASH gets a chunk source with the shared
     * bandwidth meter so it can adapt, while a plain video URL is loaded progressively over HTTP.
     */
    private MediaSource buildMediaSource(Uri uri) {
        if (storyModel.getDashVideo() != null) {
            // This is the MediaSource representing the media to be played.
            DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(
                    getString(R.string.app_name), BANDWIDTH_METER);
            DashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(httpDataSourceFactory);
            return new DashMediaSource.Factory(dashChunkSourceFactory, httpDataSourceFactory).createMediaSource(uri);
        } else {
            return new ProgressiveMediaSource.Factory(
                    new DefaultHttpDataSourceFactory(getString(R.string.app_name))).
                    createMediaSource(uri);
        }
    }

    /**
     * Resets the resume point to ExoPlayer's unset markers, which makes initializePlayer skip the
     * seek.
     */
    private void clearResumePosition() {
        currentWindow = C.INDEX_UNSET;
        playbackPosition = C.TIME_UNSET;
    }

    /**
     * Clamps a negative content position to 0, so -5 ms is saved as 0.
     */
    private void updateResumePosition() {
        currentWindow = mPlayer.getCurrentWindowIndex();
        playbackPosition = Math.max(0, mPlayer.getContentPosition());
    }

    /**
     * Each tick reads the position and removes pending ticks when it equals the stored duration.
     * It converts the position to whole seconds (2500 ms gives 2 s) and sends milestone analytics
     * with the page's list position. It then stores the updated counters and posts itself again a
     * second later.
     */
    private final Runnable videoProgress = new Runnable() {
        @Override
        public void run() {
            long videoPosition = mPlayer.getCurrentPosition();

            if(videoPosition == totalDuration) {
                mHandler.removeCallbacks(videoProgress);
            }

            long seconds = TimeUnit.MILLISECONDS.toSeconds( videoPosition );

            // Analytics
            int[] result = VideoAnalyticsEvents.post(storyModel,
                    percentsFiredCount,
                    videoPosition,
                    totalDuration,
                    secondsFiredCount,
                    seconds,
                    getArguments().getInt(ARG_POSITION));

            percentsFiredCount = result[0];
            secondsFiredCount = result[1];

            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Flips the like state from the value passed in, updating the icon, the label and the model
     * together. For example, not liked with 0 likes becomes liked with 1.
     */
    private void toggleLike(boolean currentStatus) {
        int currentLikeCount = storyModel.getLikes();
        if (currentStatus) {
            currentLikeCount--;
            mLikeContent.setImageResource(R.drawable.ic_like_white);
            storyModel.setLiked(false);
        } else {
            currentLikeCount++;
            mLikeContent.setImageResource(R.drawable.ic_liked);
            storyModel.setLiked(true);
        }

        mLikeCount.setText(String.valueOf(currentLikeCount));
        storyModel.setLikes(currentLikeCount);
    }

    /**
     * Uses the child fragment manager so the dialog belongs to this page. Any dialog already
     * tagged "drum_dialog" is removed first, so only one is open. Adding the transaction to the
     * back stack lets Back close it.
     */
    private void showDrumRollDialog(String id) {
        DrumRollDialog dialog = DrumRollDialog.newInstance(id);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("drum_dialog");
        if (prev != null) {
            transaction.remove(prev);
        }

        // Create and show the dialog.
        transaction.addToBackStack(null);
        dialog.show(transaction, "drum_dialog");
    }

    /**
     * OK in the dialog opens the contact chooser for a result tagged DRUM_REQUEST.
     */
    @Override
    public void onDrumRollDialogOkPressed(String id) {
        Intent intent = new Intent(getActivity(), DrumRollContactChooserActivity.class);
        intent.putExtra(StringConstants.STORY_ID, id);
        startActivityForResult(intent, DRUM_REQUEST);
    }

    /**
     * Other request codes and any result other than RESULT_OK leave the count unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser returns RESULT_OK once the drum roll went out.
        if (requestCode == DRUM_REQUEST && resultCode == Activity.RESULT_OK) {
            increaseDrumCount();
        }
    }

    /**
     * Restores the immersive bars and resumes playback that the drum roll tap paused.
     */
    @Override
    public void onDrumRollDialogDismissed() {
        hideSystemUi();
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Adds one drum roll to the model and the label, so 4 becomes 5. It runs after a direct tap
     * and after a successful chooser result.
     */
    public void increaseDrumCount() {
        int drumRollCount = storyModel.getDrumrolls();
        ++drumRollCount;
        storyModel.setDrumrolls(drumRollCount);
        mDrumRollCount.setText(String.valueOf(drumRollCount));
    }
}
