/*
 * Plays one video URL from the launching intent in a fullscreen ExoPlayer view, showing a
 * thumbnail until playback is ready, with a back button, a Branch share sheet and a
 * portrait/landscape toggle. The player's lifecycle depends on API level: above Android M it is
 * created in onStart and released in onStop, and at or below M in onResume and onPause. Each
 * release saves the window index, position and play-when-ready state, so the next initialization
 * resumes there. Once the player reports STATE_READY, a runnable on the shared Handler runs every
 * second and reports fixed percentage and seconds milestones to analytics, in order.
 */
package com.mitalor.ui.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.mitalor.GlideApp;
import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.SessionManager;
import com.vdurmont.emoji.EmojiManager;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fullscreen video viewer.
 */
public class VideoPlayerActivity extends AppCompatActivity implements Player.EventListener {

    /**
     * Static, so every instance shares it. It is passed to the player builder and to the DASH HTTP
     * data source factory, so both feed one bandwidth estimate.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private PlayerView mPlayerView;
    /**
     * Null whenever no player exists; releasePlayer and onResume test for null so a player is
     * neither released twice nor left uncreated.
     */
    private SimpleExoPlayer mPlayer;
    private ImageView mToggleScreen, mThumbnailView;
    private ProgressBar mVideoprogress;

    private String videoUrl, storyId, categoryName, storyTitle, districtName, thumbnail;
    private int districtId, viralFactor;
    private List<String> tags;
    /**
     * isDash selects the DASH or progressive source in buildMediaSource.
     */
    private boolean isDash, fromUgc;
    private boolean isScreenToggled;
    private boolean shouldAutoPlay;
    /**
     * Resume state is cleared to unset values in onCreate and filled by updateResumePosition on
     * each release. initializePlayer seeks to it only when currentWindow is not C.INDEX_UNSET.
     */
    private int currentWindow = 0;
    private long playbackPosition = 0L;
    /**
     * totalDuration is read from the player each time it reaches STATE_READY; currentPosition is
     * in milliseconds and currentSecond in whole seconds.
     */
    private long currentPosition, currentSecond, totalDuration;
    private Handler mHandler;


    /**
     * Video progress analytics events
     */
    private double[] percentArray = {0.25, 0.5, 0.75, 0.97};
    /**
     * Length of percentArray, set in onCreate; percentsFiredCount indexes the next unreported
     * fraction and stops advancing once it reaches this count.
     */
    private int percentArrayCount;
    /**
     * Playback-second milestones, reported in ascending order; secondsFiredCount points at the
     * next one and is bounded by secondsArrayCount.
     */
    private int[] secondsArray = {3, 5, 10, 15, 30};
    private int secondsArrayCount;
    /**
     * These counters are only ever incremented, so each milestone is reported at most once per
     * activity instance, even when the player is released and rebuilt.
     */
    private int percentsFiredCount = 0, secondsFiredCount = 0;
    /**
     * Posted when the player reaches STATE_READY and re-posts itself every 1000 ms. It converts
     * the position to whole seconds (4999 ms gives 4 s) and passes both values to analyticsEvents.
     * releasePlayer removes it before the player goes away.
     */
    private final Runnable videoProgress = new Runnable() {
        @Override
        public void run() {
            currentPosition = mPlayer.getCurrentPosition();
            if (currentPosition == totalDuration) {
                mHandler.removeCallbacks(videoProgress);
            }
            currentSecond = TimeUnit.MILLISECONDS.toSeconds(currentPosition);
            analyticsEvents(currentPosition, currentSecond);
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Advances at most one percentage and one seconds milestone per call, so a seek past several
     * milestones reports them on successive ticks. Example: with totalDuration 20000 ms, position
     * 5200 ms passes 0.25 × 20000 = 5000, so 0.25 is reported and the next tick compares against
     * 10000. The same tick is 5 s, which reports 3 first and 5 on the following tick.
     */
    private void analyticsEvents(long currentPosition, long currentSecond) {
        if (percentsFiredCount < percentArrayCount) {
            if (currentPosition >= percentArray[percentsFiredCount] * totalDuration) {
                percentsFiredCount++;
                // The counter is incremented before reporting, so the reported fraction is read at
                // count − 1.
                Analytics.reportVideoProgressPercent(storyId, districtId, districtName, categoryName, storyTitle, percentArray[percentsFiredCount - 1], viralFactor, tags);
            }
        }
        if (secondsFiredCount < secondsArrayCount) {
            if (currentSecond >= secondsArray[secondsFiredCount]) {
                // Here the report comes before the increment, so the current count indexes the
                // milestone just passed.
                Analytics.reportVideoProgressSeconds(storyId, districtId, districtName, categoryName, storyTitle, secondsArray[secondsFiredCount], viralFactor, tags);
                secondsFiredCount++;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        mHandler = new Handler();

        videoUrl = getIntent().getStringExtra(StringConstants.VIDEO_URL);
        // Missing extras default to false or 0; tags is null when absent.
        isDash = getIntent().getBooleanExtra(StringConstants.IS_DASH, false);
        storyId = getIntent().getStringExtra(StringConstants.STORY_ID);
        districtId = getIntent().getIntExtra(StringConstants.DISTRICT_ID, 0);
        districtName = getIntent().getStringExtra(StringConstants.DISTRICT_NAME);
        categoryName = getIntent().getStringExtra(StringConstants.CATEGORY_NAME);
        storyTitle = getIntent().getStringExtra(StringConstants.STORY_TITLE);
        thumbnail = getIntent().getStringExtra(StringConstants.STORY_THUMBNAIL);
        viralFactor = getIntent().getIntExtra(StringConstants.VIRAL_FACTOR, 0);
        tags = getIntent().getStringArrayListExtra(StringConstants.TAGS);
        fromUgc = getIntent().getBooleanExtra(StringConstants.FROM_UGC,false);


        // Only the URL is required; without it the activity shows a toast and finishes before any
        // views are looked up or a player is built.
        if (videoUrl == null) {
            Toast.makeText(this, "Error playing video", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        mPlayerView = findViewById(R.id.video_player);
        mThumbnailView = findViewById(R.id.exo_thumbnail);
        mVideoprogress = findViewById(R.id.progress_video_buffering);
        mToggleScreen = findViewById(R.id.iv_toggle_screen);

        percentArrayCount = percentArray.length;
        secondsArrayCount = secondsArray.length;

        findViewById(R.id.iv_back).setOnClickListener(v -> {
            Analytics.reportFromVideoPlayer(storyId, districtId, districtName, categoryName, storyTitle, viralFactor, tags, "Video Back Button Press");
            finish();
        });
        findViewById(R.id.iv_share).setOnClickListener(v -> {
            Analytics.reportFromVideoPlayer(storyId, districtId, districtName, categoryName, storyTitle, viralFactor, tags, "Shared From Video");
            shareVideoViaBranch();
        });

        // The first player starts playing as soon as it is prepared. Clearing the resume position
        // makes that first prepare start at the default position.
        shouldAutoPlay = true;
        clearResumePosition();
        mPlayerView.requestFocus();
        mToggleScreen.setOnClickListener(v -> toggleScreen());
        // The thumbnail sits over the player until onPlayerStateChanged hides it on STATE_READY.
        GlideApp.with(MyApplication.getAppContext())
                .load(thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(mThumbnailView);
    }

    /**
     * Branch method to share a video
     */
    private void shareVideoViaBranch() {
        SessionManager sessionManager = SessionManager.getInstance();
        // The canonical identifier is "story/" plus the story id, and the story fields and the
        // current user id go in as custom metadata.
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier("story/" + storyId)
                .setTitle(storyTitle)
                .setContentDescription(getString(R.string.branch_video_share_description))
                .setContentImageUrl(thumbnail)
                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("userId", Integer.toString(sessionManager.getKeyUserId()))
                        .addCustomMetadata("storyTitle", storyTitle)
                        .addCustomMetadata("storyId", storyId)
                        .addCustomMetadata("videoURL", videoUrl)
                        .addCustomMetadata("categoryName", categoryName)
                        .addCustomMetadata("districtId", Integer.toString(districtId))
                        .addCustomMetadata("districtName", districtName)
                        .addCustomMetadata("storyThumbnail", thumbnail));

        LinkProperties lp = new LinkProperties()
                .setCampaign("SHARE VIDEO")
                .setFeature("shareFromVideo")
                .addControlParameter("$desktop_url", getString(R.string.branch_desktop_url))
                .addControlParameter("$ios_url", getString(R.string.branch_ios_url));
        // Share text is the title, a pointing-left emoji, a blank line and the string-resource
        // message.
        ShareSheetStyle shareSheetStyle = new ShareSheetStyle(VideoPlayerActivity.this, storyTitle, storyTitle + " : " + EmojiManager.getForAlias("point_left").getUnicode() + "\n\n" + getString(R.string.branch_video_message_title))
                .setCopyUrlStyle(ContextCompat.getDrawable(VideoPlayerActivity.this, android.R.drawable.ic_menu_send), "Copy", "Added to clipboard")
                .setMoreOptionStyle(ContextCompat.getDrawable(VideoPlayerActivity.this, android.R.drawable.ic_menu_search), "Show more")
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK_MESSENGER)
                .setAsFullWidthStyle(true)
                .setSharingTitle("Share With");
        // Every listener callback is empty, so nothing here reacts to the share outcome.
        buo.showShareSheet(VideoPlayerActivity.this, lp, shareSheetStyle, new Branch.BranchLinkShareListener() {
            @Override
            public void onShareLinkDialogLaunched() {
            }

            @Override
            public void onShareLinkDialogDismissed() {
            }

            @Override
            public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
            }

            @Override
            public void onChannelSelected(String channelName) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onStop above Android M; at or below M, onResume and onPause create and
        // release the player instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // The null check also lets this create a player above M if none exists yet; otherwise the
        // one built in onStart is kept.
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || mPlayer == null)) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Release mirrors creation: in onPause at or below M, in onStop above it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        // Report aggregate analytics
        ((MyApplication) getApplication()).getMixpanel().flush();
        mHandler = null;
        super.onDestroy();
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        // Immersive sticky flags are re-applied on every onResume, since they can be cleared while
        // the activity is away.
        mPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Switches between forced portrait and forced landscape and swaps the icon to show what the
     * next tap does. isScreenToggled starts false, so the first tap goes to landscape.
     */
    private void toggleScreen() {
        if (isScreenToggled) {
            mToggleScreen.setImageResource(R.drawable.ic_fullscreen);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isScreenToggled = false;
        } else {
            mToggleScreen.setImageResource(R.drawable.ic_fullscreen_exit);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isScreenToggled = true;
        }
    }

    /**
     * Builds a fresh player on each call, attaches it to the view and this listener, and restores
     * any saved position. When a resume position exists, prepare is told not to reset the
     * position, so the earlier seekTo holds; otherwise playback starts at the default position.
     */
    private void initializePlayer() {
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
        mPlayer = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl()).setBandwidthMeter(BANDWIDTH_METER).build();
        mPlayerView.setPlayer(mPlayer);

        MediaSource mediaSource = buildMediaSource(Uri.parse(videoUrl));
        // False only while the values from clearResumePosition remain, i.e. on the first
        // initialization; each release stores a real window index.
        boolean haveResumePosition = currentWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            mPlayer.seekTo(currentWindow, playbackPosition);
        }
        mPlayer.prepare(mediaSource, !haveResumePosition, false);
        mPlayer.addListener(this);

        // shouldAutoPlay carries the play/pause state saved at release, so a paused video stays
        // paused when the activity returns.
        mPlayer.setPlayWhenReady(shouldAutoPlay);
    }

    /**
     * DASH URLs get a DashMediaSource whose HTTP requests use the app name as user agent and
     * report to the shared bandwidth meter. Any other URL is played as one progressive file with
     * the same user agent.
     */
    private MediaSource buildMediaSource(Uri uri) {
        if (isDash) {
            DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory(getString(R.string.app_name), BANDWIDTH_METER);
            DashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(dataSourceFactory);
            return new DashMediaSource.Factory(dashChunkSourceFactory, dataSourceFactory)
                    .createMediaSource(uri);
        } else {
            return new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(this.getString(R.string.app_name))).createMediaSource(uri);
        }
    }

    private void updateResumePosition() {
        currentWindow = mPlayer.getCurrentWindowIndex();
        // Clamped at 0 so a negative content position is never stored as the resume point.
        playbackPosition = Math.max(0, mPlayer.getContentPosition());
    }

    /**
     * The pair of unset values marks "no resume position" for initializePlayer.
     */
    private void clearResumePosition() {
        currentWindow = C.INDEX_UNSET;
        playbackPosition = C.TIME_UNSET;
    }

    /**
     * Order matters: position and play state are saved and the watched position reported before
     * release, and the progress runnable is removed so it cannot touch the released player. A
     * second call does nothing because of the null check.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            updateResumePosition();
            shouldAutoPlay = mPlayer.getPlayWhenReady();
            // playbackPosition is the content position in milliseconds at release time.
            Analytics.reportVideoDuration(storyId, districtId, districtName, categoryName, storyTitle, playbackPosition, viralFactor, tags);
            mHandler.removeCallbacks(videoProgress);
            mPlayer.release();
            mPlayer = null;
        }
    }

    //----------------------------------------------
    //Exoplayer EventListener methods
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // On each entry into READY it hides the spinner and thumbnail, records the duration and
        // restarts the progress runnable. Removing it first keeps a single copy posted even when
        // READY repeats, for example after buffering.
        if (playbackState == Player.STATE_READY && mPlayer != null) {
            mVideoprogress.setVisibility(View.GONE);
            mThumbnailView.setVisibility(View.GONE);
            totalDuration = mPlayer.getDuration();
            mHandler.removeCallbacks(videoProgress);
            mHandler.post(videoProgress);
        }
        // Buffering only shows the spinner; the next READY hides it again.
        if (playbackState == Player.STATE_BUFFERING && mPlayer != null) {
            mVideoprogress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }
}
