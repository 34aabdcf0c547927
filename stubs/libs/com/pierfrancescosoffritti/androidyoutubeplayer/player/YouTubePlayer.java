// Stand-in for the pre-10 YouTube player (library not served, and YouTube cannot be reached
// here): it fetches and shows nothing. It keeps the video id and the play state and tells its
// listeners that it is ready, each state change, the current second once a second while playing,
// and the duration, fixed at 180 seconds since no video is fetched.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.os.Handler;
import android.os.Looper;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {

    public static final int UNSTARTED = -1;
    public static final int ENDED = 0;
    public static final int PLAYING = 1;
    public static final int PAUSED = 2;
    public static final int VIDEO_CUED = 5;

    private static final float DURATION = 180f;

    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            second++;
            for (YouTubePlayerListener listener : listeners) {
                listener.onCurrentSecond(second);
            }
            if (second >= DURATION) {
                setState(ENDED);
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    private String videoId;
    private float second;
    private int state = UNSTARTED;

    /**
     * Ready is told on the next main-loop turn, after whoever made the player has added its
     * listeners.
     */
    public YouTubePlayer() {
        handler.post(() -> {
            for (YouTubePlayerListener listener : listeners) {
                listener.onReady();
            }
        });
    }

    public void addListener(YouTubePlayerListener listener) {
        listeners.add(listener);
    }

    public String getVideoId() {
        return videoId;
    }

    public void loadVideo(String videoId, float startSeconds) {
        cueVideo(videoId, startSeconds);
        play();
    }

    public void cueVideo(String videoId, float startSeconds) {
        handler.removeCallbacks(tick);
        this.videoId = videoId;
        this.second = startSeconds;
        for (YouTubePlayerListener listener : listeners) {
            listener.onVideoDuration(DURATION);
        }
        setState(VIDEO_CUED);
    }

    /**
     * Plays the loaded or cued video; an ended one starts again from the beginning.
     */
    public void play() {
        if (videoId == null || state == PLAYING) {
            return;
        }
        if (state == ENDED) {
            second = 0;
        }
        setState(PLAYING);
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        if (state == PLAYING) {
            handler.removeCallbacks(tick);
            setState(PAUSED);
        }
    }

    /**
     * Stops the clock and forgets the listeners.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private void setState(int state) {
        this.state = state;
        for (YouTubePlayerListener listener : listeners) {
            listener.onStateChange(state);
        }
    }
}
