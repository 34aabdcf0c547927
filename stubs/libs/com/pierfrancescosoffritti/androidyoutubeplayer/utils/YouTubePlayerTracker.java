// Stand-in for the pre-10 YouTube player's tracker (library not served): a listener that keeps
// the duration the player told it.
package com.pierfrancescosoffritti.androidyoutubeplayer.utils;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

public class YouTubePlayerTracker extends AbstractYouTubePlayerListener {

    private float videoDuration;

    @Override
    public void onVideoDuration(float duration) {
        videoDuration = duration;
    }

    public float getVideoDuration() {
        return videoDuration;
    }
}
