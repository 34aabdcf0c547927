package com.mitalor.videohelper;

import android.util.Log;

import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import com.otaliastudios.transcoder.validator.WriteAlwaysValidator;

import java.util.concurrent.Executor;

/**
 * Compresses videos before upload. The transcoding itself is done by the Transcoder library; this
 * runs each job on the given executor, one at a time on a single-thread executor, and tells the
 * listener how it goes.
 */
public class VideoCompress {

    private static final String TAG = "VideoCompress";

    /**
     * The most pixels the shorter side keeps when a video is scaled down, for each quality level.
     */
    private static final int[] QUALITY_SIZES = {1920, 1280, 960};

    private VideoCompress() {
    }

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    /**
     * quality: 0 high, 1 medium, 2 low. The job holds the executor's thread until the video is
     * written, so jobs on one executor follow one another.
     */
    public static void executeInBackgroundSequentially(int quality, String sourcePath,
                                                       String destinationPath, Executor executor,
                                                       CompressListener listener) {
        executor.execute(() -> {
            listener.onStart();
            try {
                Transcoder.into(destinationPath)
                        .addDataSource(sourcePath)
                        .setVideoTrackStrategy(DefaultVideoStrategy.atMost(QUALITY_SIZES[quality]).build())
                        // The default validator may find nothing to do and write no file at all
                        .setValidator(new WriteAlwaysValidator())
                        .setListener(new TranscoderListener() {
                            @Override
                            public void onTranscodeProgress(double progress) {
                                listener.onProgress((float) (progress * 100));
                            }

                            @Override
                            public void onTranscodeCompleted(int successCode) {
                            }

                            @Override
                            public void onTranscodeCanceled() {
                            }

                            @Override
                            public void onTranscodeFailed(Throwable exception) {
                            }
                        })
                        .transcode()
                        .get();
                listener.onSuccess();
            } catch (Exception e) {
                Log.e(TAG, "Error " + e.getLocalizedMessage());
                listener.onFail();
            }
        });
    }
}
