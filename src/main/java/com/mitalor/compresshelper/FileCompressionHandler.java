/*
 * Prepares an image or video for upload and hands it to the uploader. startCompression sorts the
 * file by its type text. An image is shrunk on the calling thread and uploaded at once. A video
 * whose width and height are both above 960x540 is compressed on a one-thread executor, and the
 * compression callbacks then queue the upload on a second one-thread executor. The context serves
 * as both status listeners, and the storage key is built in a field that every call shares.
 */
package com.mitalor.compresshelper;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.widget.Toast;

import com.mitalor.awshelper.AwsUploader;
import com.mitalor.awshelper.UploadStatusListener;
import com.mitalor.model.CompressionModel;
import com.mitalor.utils.FileUtils;
import com.mitalor.videohelper.VideoCompress;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FileCompressionHandler {
    private static final String TAG = "FileCompressionHandler";

    private Context context;
    private CompressStatusListener compressListener;

    private Executor executor;
    private Executor awsExecutor;

    private AwsUploader awsUploader;

    private MediaMetadataRetriever retriever;

    private String fileName;

    /**
     * The context must implement both CompressStatusListener and UploadStatusListener, or the
     * casts throw ClassCastException here, before any file is handled.
     */
    public FileCompressionHandler(Context context) {
        this.context = context;
        this.compressListener = (CompressStatusListener) context;

        // Each pool has a single worker, so compressions run one after another in the order
        // submitted, and so do uploads, without either queue waiting on the other.
        executor = Executors.newFixedThreadPool(1);
        awsExecutor = Executors.newFixedThreadPool(1);

        awsUploader = new AwsUploader(context, (UploadStatusListener) context);
        retriever = new MediaMetadataRetriever();
    }

    private void uploadToAws(CompressionModel compressionModel, String fileKey, int storyPosition, boolean isLucknowTvImport) {
        awsExecutor.execute(() -> awsUploader
                .startUploadingFile(compressionModel, fileKey, storyPosition, isLucknowTvImport));
    }

    public void startCompression(final CompressionModel compressionModel, final int storyPosition,
                                 final boolean isLucknowTvImport, String customHandlerBucketPath) {

        // A one-element array, so the callbacks below read the current path. It starts as the
        // output path derived from the unique file name.
        final String destinationPath[] = {FileUtils.
                getDestinationPath(compressionModel.getUniqueFileName())};

        // Matching uses contains on the type text, so a value such as image/png or image/jpeg is
        // caught. jpg and jpeg are checked separately because neither contains the other.
        if (compressionModel.getFileType().contains("jpg")
                || compressionModel.getFileType().contains("png")
                || compressionModel.getFileType().contains("jpeg")) {
            compressListener.started(storyPosition);

            // The shrunk file's path replaces the destination and the model now points at it, so
            // the upload at the end sends the smaller file.
            destinationPath[0] = FileUtils
                    .ShrinkBitmap(compressionModel.getFilePath(), destinationPath[0]);

            compressionModel.setFilePath(destinationPath[0]);

            fileName = "thumbnails/" + compressionModel.getUniqueFileName();

            // The custom path replaces the default folder only when the flag is set; otherwise
            // customHandlerBucketPath is ignored.
            if (isLucknowTvImport) {
                fileName = customHandlerBucketPath + "/" + compressionModel.getUniqueFileName();
            }

        } else if (compressionModel.getFileType().contains("mp4")
                || compressionModel.getFileType().contains("3gp")) {

            fileName = "videos/" + compressionModel.getUniqueFileName();

            if (isLucknowTvImport) {
                fileName = customHandlerBucketPath + "/" + compressionModel.getUniqueFileName();
            }

            retriever.setDataSource(compressionModel.getFilePath());
            String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Compression runs only when both sides exceed the limit: 1280x720 is compressed,
            // while 960x540 or a portrait 720x1280 goes up as is. Missing metadata also skips
            // compression, and a non-numeric value throws NumberFormatException out of this
            // method.
            if (widthString != null && heightString != null && Integer.valueOf(widthString) > 960 && Integer.valueOf(heightString) > 540) {
                // The field holds the next file's key by the time compression ends
                final String videoKey = fileName;
                VideoCompress.executeInBackgroundSequentially(2,
                        compressionModel.getFilePath(), destinationPath[0], executor,
                        new VideoCompress.CompressListener() {
                            @Override
                            public void onStart() {
                                compressListener.started(storyPosition);
                                awsUploader.showCompressionNotification();
                            }

                            @Override
                            public void onSuccess() {
                                Log.v(TAG, "Compression Successful");
                                awsUploader.cancelCompressionNotification();
                                compressionModel.setFilePath(destinationPath[0]);
                                uploadToAws(compressionModel, videoKey, storyPosition, isLucknowTvImport);
                            }

                            @Override
                            public void onFail() {
                                Log.e(TAG, "Compression Failed");
                                awsUploader.cancelCompressionNotification();
                                // The model still holds the original path here, so the
                                // uncompressed file is uploaded.
                                uploadToAws(compressionModel, videoKey, storyPosition, isLucknowTvImport);
                            }

                            @Override
                            public void onProgress(float percent) {

                            }
                        });
                // Returning skips the upload below, which the callbacks start instead; without it
                // the original would also be uploaded straight away.
                return;
            }
        } else {
            // An unsupported type reaches neither listener and uploads nothing.
            Toast.makeText(context, "Invalid file type", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached by images and by videos that skip compression; for those videos this method
        // sends no started callback.
        uploadToAws(compressionModel, fileName, storyPosition, isLucknowTvImport);
    }
}
