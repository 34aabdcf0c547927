// Stand-in for the pre-10 YouTube player's listener interface (library not served): what the
// stand-in YouTubePlayer tells.
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public interface YouTubePlayerListener {

    void onReady();

    /**
     * One of YouTubePlayer's state constants.
     */
    void onStateChange(int state);

    void onCurrentSecond(float second);

    void onVideoDuration(float duration);
}
