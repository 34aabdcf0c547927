/*
 * Embeds a YouTube player for one story video and reports progress analytics. onViewCreated hides
 * the YouTube UI buttons, wires up the fullscreen button and starts initializing the view with
 * this fragment as listener. onInitSuccess stores the player and attaches playerListener and
 * playerTracker. When the player is ready, the video is loaded and played if the page is visible,
 * and only cued otherwise. After that, visibility changes, onPause and onResume play or pause the
 * same player until onDestroyView releases it.
 */
package com.mitalor.ui.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitalor.R;
import com.mitalor.model.StoryModel;
import com.mitalor.utils.VideoAnalyticsEvents;
import com.mitalor.utils.youtube.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.utils.YouTubePlayerTracker;

import java.util.concurrent.TimeUnit;

public class YoutubeViewerFragment extends Fragment implements YouTubePlayerInitListener {

    /**
     * The key reads "url", but the value stored under it is a YouTube video id.
     */
    private static final String ARG_VIDEO_ID = "url";
    private static final String ARG_POSITION = "position";
    private static final String ARG_STORY_MODEL = "storyModel";

    /*
    Event tracking counters
     */
    private int percentsFiredCount=0;
    /**
     * Both counters are passed into VideoAnalyticsEvents.post and replaced by the two values it
     * returns, carrying its state between seconds.
     */
    private int secondsFiredCount=0;

    private YouTubePlayerView playerView;
    private YouTubePlayer mPlayer;

    private String videoId;
    private StoryModel storyModel;

    /**
     * Runs once the player is ready, which only happens after onInitSuccess has set mPlayer.
     */
    AbstractYouTubePlayerListener playerListener = new AbstractYouTubePlayerListener() {
        @Override
        public void onReady() {
            // loadVideo starts playback at 0 seconds; cueVideo only prepares the video, so a
            // hidden page stays paused until setUserVisibleHint calls play.
            if(getUserVisibleHint()) mPlayer.loadVideo(videoId,0f);
            else mPlayer.cueVideo(videoId,0f);
        }

    };

    /**
     * The tracker records player state, and the analytics run on each current-second update it
     * receives.
     */
    YouTubePlayerTracker playerTracker = new YouTubePlayerTracker(){
        @Override
        public void onCurrentSecond(float second) {
            // The super call keeps the tracker's own state current, so getVideoDuration below
            // returns the latest value.
            super.onCurrentSecond(second);

            // The tracker gives the duration in seconds; post takes both times in milliseconds.
            float totalDuration = getVideoDuration() * 1000;
            // The second is truncated before conversion, so 12.7 s becomes 12000 ms.
            float currentPosition = TimeUnit.SECONDS.toMillis((long)second);

            // The last argument is the list position given to newInstance.
            int []firedCounts =VideoAnalyticsEvents.post(storyModel,percentsFiredCount,(long)currentPosition,
                    (long)totalDuration,secondsFiredCount,(long)second,getArguments().getInt(ARG_POSITION));

            percentsFiredCount =firedCounts[0];
            secondsFiredCount = firedCounts[1];
        }
    };

    public YoutubeViewerFragment() {
    }

    /**
     * Creates a new instance for the given video id, story and list position.
     */
    public static YoutubeViewerFragment newInstance(String videoId,StoryModel model,int position) {
        YoutubeViewerFragment fragment = new YoutubeViewerFragment();

        // Supply the video details as arguments.
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_ID, videoId);
        args.putInt(ARG_POSITION ,position);
        args.putParcelable(ARG_STORY_MODEL,model);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoId = getArguments().getString(ARG_VIDEO_ID);
            storyModel=getArguments().getParcelable(ARG_STORY_MODEL);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_youtube_viewer, container, false);
    }

    /**
     * The player view is released with the view that holds it. onPause just pauses it, so it
     * survives pause and resume.
     */
    @Override
    public void onDestroyView() {
        playerView.release();
        mPlayer = null;
        super.onDestroyView();
    }


    @Override
    public void onInitSuccess(YouTubePlayer youTubePlayer) {
        // The player exists only from this callback on; every other use checks mPlayer for null
        // first.
        mPlayer = youTubePlayer;
        mPlayer.addListener(playerListener);
        mPlayer.addListener(playerTracker);
    }

    @Override
    public void onPause() {
        // Only pauses, so the same player resumes in onResume.
        if(mPlayer!=null) mPlayer.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only on the visible page, so off-screen pages stay paused.
        if(mPlayer!=null && getUserVisibleHint()) mPlayer.play();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playerView = view.findViewById(R.id.playerView);
        playerView.getPlayerUIController().showYouTubeButton(false);
        playerView.getPlayerUIController().showMenuButton(false);
        playerView.getPlayerUIController().showVideoTitle(false);

        // Landscape switches back to portrait, and any other requested orientation (at first
        // none) switches to landscape. A failure, for example a null activity after detach, is
        // printed and not rethrown.
        playerView.getPlayerUIController().setFullScreenButtonClickListener(view1 -> {
            try {
                if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else  getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Initialization completes asynchronously through onInitSuccess.
        playerView.initialize(this,false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // The null check covers hints that arrive before initialization has finished.
            if(mPlayer!=null) mPlayer.play();
        } else {
           if(mPlayer!=null)mPlayer.pause();
        }
    }

}
