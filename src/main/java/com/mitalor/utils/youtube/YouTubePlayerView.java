package com.mitalor.utils.youtube;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

/**
 * Holds a YouTube player and its controls: the video's title and a YouTube button along the top,
 * play/pause in the middle, the elapsed time and a full-screen button along the bottom. The player
 * here draws no picture, so the frame stays black.
 */
public class YouTubePlayerView extends FrameLayout {

    private final PlayerUIController playerUIController;
    private YouTubePlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        playerUIController = new PlayerUIController();
    }

    public PlayerUIController getPlayerUIController() {
        return playerUIController;
    }

    /**
     * Makes the player and hands it to initListener; the player tells its listeners when it is
     * ready. The player uses no network, so handleNetworkEvents changes nothing.
     */
    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        player = new YouTubePlayer();
        player.addListener(playerUIController);
        initListener.onInitSuccess(player);
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * The controls over the player, kept up to date by the player's state and seconds.
     */
    public class PlayerUIController extends AbstractYouTubePlayerListener {

        private final TextView videoTitle = control(Gravity.TOP | Gravity.START, 16);
        private final TextView youTubeButton = control(Gravity.TOP | Gravity.END, 14);
        private final TextView playPauseButton = control(Gravity.CENTER, 40);
        private final TextView time = control(Gravity.BOTTOM | Gravity.START, 14);
        private final TextView fullScreenButton = control(Gravity.BOTTOM | Gravity.END, 20);
        private int state = YouTubePlayer.UNSTARTED;
        private float duration;

        PlayerUIController() {
            youTubeButton.setText("YouTube");
            youTubeButton.setOnClickListener(v -> getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=" + player.getVideoId()))));
            playPauseButton.setText("\u25B6");
            playPauseButton.setOnClickListener(v -> {
                if (state == YouTubePlayer.PLAYING) {
                    player.pause();
                } else {
                    player.play();
                }
            });
            fullScreenButton.setText("\u26F6");
        }

        private TextView control(int gravity, int textSizeSp) {
            TextView view = new TextView(getContext());
            view.setTextColor(Color.WHITE);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            int padding = Math.round(12 * getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
            return view;
        }

        public void showYouTubeButton(boolean show) {
            youTubeButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        /**
         * The player has no options, so there is no menu button to show or hide.
         */
        public void showMenuButton(boolean show) {
        }

        public void showVideoTitle(boolean show) {
            videoTitle.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        public void setFullScreenButtonClickListener(View.OnClickListener listener) {
            fullScreenButton.setOnClickListener(listener);
        }

        /**
         * The title shows the video id: no video details are fetched.
         */
        @Override
        public void onStateChange(int state) {
            this.state = state;
            videoTitle.setText(player.getVideoId());
            playPauseButton.setText(state == YouTubePlayer.PLAYING ? "\u275A\u275A" : "\u25B6");
        }

        @Override
        public void onVideoDuration(float duration) {
            this.duration = duration;
        }

        @Override
        public void onCurrentSecond(float second) {
            time.setText(DateUtils.formatElapsedTime((long) second) + " / "
                    + DateUtils.formatElapsedTime((long) duration));
        }
    }
}
