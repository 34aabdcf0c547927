/*
 * Plays one story video in an ExoPlayer while its page is visible and reports watch-progress
 * analytics. The arguments read in onCreate feed initializePlayer, which builds a DASH or
 * progressive source, seeks to the saved position and starts playing only when the page is
 * visible. setUserVisibleHint and onResume call initializePlayer; onPause and loss of visibility
 * call releasePlayer, which saves the position, reports how far the video was watched and frees
 * the player. Once the player reaches READY, the videoProgress runnable ticks once a second on
 * mHandler and passes the position to VideoAnalyticsEvents. onViewCreated must run first, since it
 * creates the handler and views the others use.
 */
package com.mitalor.ui.fragment;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.mitalor.GlideApp;
import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.model.StoryModel;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.VideoAnalyticsEvents;

import java.util.concurrent.TimeUnit;

/**
 * Video viewer: plays one story video, DASH or progressive, as a page of the media viewer.
 */
public class VideoViewerFragment extends Fragment implements Player.EventListener {

    /**
     * Static, so a single meter serves every instance of this fragment and its bandwidth estimate
     * carries over from one video to the next.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final String ARG_VIDEO_URL = "url";
    private static final String ARG_IS_DASH = "dash" ;
    private static final String ARG_POSITION = "position";
    private static final String ARG_STORY_MODEL = "storyModel";

    /**
     * Holds the last value passed to setUserVisibleHint; initializePlayer reads it to decide
     * whether playback starts on its own.
     */
    private boolean isVisibleToUser = false;

    private Handler mHandler;
    private ImageView mThumbnailView;
    private ProgressBar mVideoprogress;
    private ImageView mToggleScreen;

    private SimpleExoPlayer mPlayer;
    private PlayerView mPlayerView;

    private String videoURL;
    private boolean isDash;
    private StoryModel storyModel;


    /**
     * Starts at 0 rather than C.INDEX_UNSET, so even the first initializePlayer counts as a resume
     * and seeks to window 0 at 0 ms.
     */
    private int currentWindow = 0;
    private long playbackPosition = 0;
    /**
     * Duration in milliseconds, read from the player each time it reaches STATE_READY and compared
     * against the position in videoProgress.
     */
    private long totalDuration;


    /*
    Event tracking counters
     */
    private int percentsFiredCount=0;
    /**
     * Both counters are passed into VideoAnalyticsEvents.post and replaced by the two values it
     * returns, carrying its state from one tick to the next; nothing resets them when the player
     * is released and rebuilt.
     */
    private int secondsFiredCount=0;

    /**
     * Self-rescheduling tick: each run reads the position, posts analytics and queues itself again
     * 1000 ms later. It stops only when releasePlayer or the STATE_ENDED branch removes it from
     * mHandler.
     */
    private final Runnable videoProgress = new Runnable() {
        @Override
        public void run() {
            // Relies on mPlayer being non-null; releasePlayer removes this runnable before it
            // nulls the player.
            long currentPosition = mPlayer.getCurrentPosition();
            if(currentPosition==totalDuration){
                // At the end, drop any other queued tick; this one still posts the next.
                mHandler.removeCallbacks(this);
            }
            // Truncates, so a position of 2500 ms reports 2 seconds.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(currentPosition);
            // The last argument is the list position given to newInstance.
            int []firedCounts =VideoAnalyticsEvents.post(storyModel,percentsFiredCount,currentPosition,
                    totalDuration,secondsFiredCount,seconds,getArguments().getInt(ARG_POSITION));

            percentsFiredCount =firedCounts[0];
            secondsFiredCount = firedCounts[1];

            mHandler.postDelayed(this,1000);
        }
    };


    public VideoViewerFragment() {
    }

    /**
     * Creates a new instance for the given video url, story and list position.
     */
    public static VideoViewerFragment newInstance(String url, Boolean isDash ,StoryModel model,int position) {
        // Fields are not set directly; onCreate reads them back from the arguments Bundle, which
        // the framework keeps when it recreates the fragment.
        VideoViewerFragment fragment = new VideoViewerFragment();

        // Supply the video details as arguments.
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_URL, url);
        // isDash is a boxed Boolean, so passing null throws a NullPointerException when it is
        // unboxed here.
        args.putBoolean(ARG_IS_DASH,isDash);
        args.putInt(ARG_POSITION ,position);
        args.putParcelable(ARG_STORY_MODEL,model);
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Both branches use the app name as the HTTP user agent and report to the shared
     * BANDWIDTH_METER (the player hands its meter to every source), which also drives adaptive
     * track selection. Any other URL than DASH goes through a progressive source.
     */
    private MediaSource buildMediaSource(Uri uri) {
        if(isDash)  {
            DefaultHttpDataSourceFactory factory = new DefaultHttpDataSourceFactory(getString(R.string.app_name), BANDWIDTH_METER);
            DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(factory);
            return new DashMediaSource.Factory(dashChunkSourceFactory, factory).createMediaSource(uri);
        }else {
            ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(getString(R.string.app_name)));
            return factory.createMediaSource(uri);
        }
        }

    /**
     * Needs mPlayerView from onViewCreated and videoURL from onCreate. A new player is built on
     * every call.
     */
    private void initializePlayer(){

        ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        // AdaptiveTrackSelection lets the selector switch DASH quality using the shared meter's
        // bandwidth estimate.
        mPlayer = new SimpleExoPlayer.Builder(getContext(), new DefaultRenderersFactory(getContext())).setTrackSelector(new DefaultTrackSelector(trackSelectionFactory)).setLoadControl(new DefaultLoadControl()).setBandwidthMeter(BANDWIDTH_METER).build();
        mPlayerView.setPlayer(mPlayer);

        MediaSource mediaSource = buildMediaSource(Uri.parse(videoURL));

        boolean haveResumePosition = currentWindow != C.INDEX_UNSET;
        if(haveResumePosition) mPlayer.seekTo(currentWindow,playbackPosition);

        // The reset-position flag is false when resuming, so prepare keeps the seek made just
        // above instead of starting at the default position.
        mPlayer.prepare(mediaSource,!haveResumePosition,false);

        // From here on, onPlayerStateChanged drives the thumbnail, the spinner and the progress
        // ticks.
        mPlayer.addListener(this);

        if(isVisibleToUser) mPlayer.setPlayWhenReady(true);
    }


    /**
     * Does nothing once mPlayer is null, so onPause followed by loss of visibility reports and
     * releases only once.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            // Must run before release, because the position can only be read from a live player.
            updateResumePosition();

            // The saved playback position in milliseconds is what gets reported as the watched
            // duration.
            Analytics.reportVideoDuration(storyModel.getStoryId(),storyModel.getDistrictId(),storyModel.getDistrictName(),
                    storyModel.getCategoryName(),storyModel.getTitle(),playbackPosition,storyModel.getViralFactor(),
                    storyModel.getTags());

            // Stops the ticks first, so videoProgress never runs against a released or null
            // player.
            mHandler.removeCallbacks(videoProgress);

            mPlayer.release();
            mPlayer = null;
        }
    }

    private void updateResumePosition() {
        currentWindow = mPlayer.getCurrentWindowIndex();
        // Clamped at 0 so a negative content position never becomes the resume point.
        playbackPosition = Math.max(0,mPlayer.getContentPosition());
    }

    private boolean isScreenToggled = false;
    /**
     * Flips between forced portrait and forced landscape and swaps the button icon to match; the
     * flag lives only in this instance.
     */
    private void toggleScreen() {
        if (isScreenToggled){
            mToggleScreen.setImageResource(R.drawable.ic_fullscreen);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isScreenToggled=false;
        }else {
            mToggleScreen.setImageResource(R.drawable.ic_fullscreen_exit);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isScreenToggled=true;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoURL = getArguments().getString(ARG_VIDEO_URL);
            isDash=getArguments().getBoolean(ARG_IS_DASH);
            storyModel=getArguments().getParcelable(ARG_STORY_MODEL);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_viewer, container, false);
    }

    @Override
    public void onDetach() {
        //nullify stuff that has a chance to leak
        super.onDetach();
        // onPlayerStateChanged checks mHandler for null before posting ticks after this point.
        mHandler = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.isVisibleToUser = isVisibleToUser;

        // setUserVisibleHint can arrive before the fragment is attached; a null context then skips
        // setup, and onResume builds the player later.
        if (this.isVisibleToUser) {
            //we only want to start playing the video when this fragment is active
            if(getContext()!=null) initializePlayer();
        } else {
            //release player when out of view
            releasePlayer();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing on every pause also saves the resume position and sends the duration report.
        releasePlayer();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // On READY, reads the duration, starts the progress ticks, and hides the thumbnail and the
        // spinner. READY can be reached more than once, for example after buffering.
        if(playbackState== Player.STATE_READY && mPlayer !=null ){
            totalDuration = mPlayer.getDuration();
            if(mHandler!=null) mHandler.post(videoProgress);
            mThumbnailView.setVisibility(View.GONE);
            mVideoprogress.setVisibility(View.GONE);
        }
        // Shows the spinner while buffering; the READY branch hides it again.
        if(playbackState==Player.STATE_BUFFERING && mPlayer !=null )mVideoprogress.setVisibility(View.VISIBLE);


        // Stops the ticks at the end of playback. The spinner is hidden as well in case the video
        // ended while buffering.
        if(playbackState==Player.STATE_ENDED && mPlayer !=null ){
            mVideoprogress.setVisibility(View.GONE);
            mHandler.removeCallbacks(videoProgress);
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible page builds its player; an off-screen one waits for setUserVisibleHint
        if (getUserVisibleHint()) initializePlayer();
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A Handler created without arguments uses the current thread's looper, which here is the
        // main thread, so videoProgress runs on the UI thread.
        mHandler = new Handler();

        mPlayerView = view.findViewById(R.id.playerView);
        mThumbnailView = view.findViewById(R.id.exo_thumbnail);
        mVideoprogress = view.findViewById(R.id.progressBar);
        mToggleScreen = view.findViewById(R.id.iv_toggle_screen);

        // The thumbnail covers the player until the first READY state hides it.
        GlideApp.with(MyApplication.getAppContext())
                .load(storyModel.getThumbnail())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(mThumbnailView);


        mToggleScreen.setOnClickListener(v -> toggleScreen());
    }
}
