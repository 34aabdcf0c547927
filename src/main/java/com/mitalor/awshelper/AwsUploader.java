/*
 * Uploads files to S3-compatible storage through TransferUtility and shows the progress as
 * notifications. The constructors build the client from credentials and an endpoint read from
 * manifest metadata, then create the notification channel. startUploadingFile checks the file,
 * picks a bucket, starts the transfer and turns its state changes into UploadStatusListener calls
 * that carry the caller's list index, while updating a progress notification. uploadProfilePicture
 * uploads to a fixed bucket with no notification and only logs errors. The upload and compression
 * notices use separate ids but share one builder field.
 */
package com.mitalor.awshelper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.mitalor.R;
import com.mitalor.model.CompressionModel;

import java.io.File;

public class AwsUploader {

    private static final String TAG = "AwsUploader";
    /**
     * These are notification ids, one for upload progress and one for the compression notice.
     * They must differ, or one notification would replace the other.
     */
    private static final int UPLOAD_NOTIFICATION_ID = 171;
    private static final int COMPRESSION_NOTIFICATION_ID = 181;
    private static final String CHANNEL_NAME = "Upload Channel";
    private static final String CHANNEL_ID = "com.mitalor.upload";
    private Context context;
    private UploadStatusListener uploadStatusListener;
    private TransferUtility transferUtility;
    /**
     * Both show methods assign this field, so progress updates change whichever builder was built
     * last.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    public AwsUploader(Context context, UploadStatusListener uploadStatusListener) {
        this.context = context;
        this.uploadStatusListener = uploadStatusListener;

        initializeAwsClient();
    }

    public AwsUploader(Context context) {
        this.context = context;

        initializeAwsClient();
    }

    private void cancelUploadNotification() {
        getManager().cancel(UPLOAD_NOTIFICATION_ID);
    }

    /**
     * Channels exist only from Android O. This one has low importance and no sound or vibration,
     * and creating it again for a later instance leaves the existing channel's settings in place.
     */
    private void createNotificationChannel() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            channel.setSound(null,null);
            channel.setVibrationPattern(null);

            getManager().createNotificationChannel(channel);
        }
    }

    /**
     * Looks up the system service once and caches it for later calls.
     */
    private NotificationManager getManager() {
        if(notificationManager == null) {
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    /**
     * Reads a string from the application's manifest meta-data; returns null when there is no
     * meta-data bundle, the key is absent, or the package lookup fails.
     */
    private String getMetadata(String key){
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(ai.metaData != null){
                return ai.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void initializeAwsClient() {
        ClientConfiguration configuration = new ClientConfiguration();
        // Connect and socket timeouts of 45 seconds each, and at most one retry after an error.
        configuration.setConnectionTimeout(45000);
        configuration.setSocketTimeout(45000);
        configuration.setMaxErrorRetry(1);

        final String ACCESS_KEY = getMetadata("BUCKET_ACCESS_KEY");
        final String SECRET_KEY = getMetadata("BUCKET_SECRET_KEY");
        final String ENDPOINT = getMetadata("BUCKET_ENDPOINT");
        assert ACCESS_KEY != null;
        assert SECRET_KEY != null;

        AWSCredentials awsCredentials = new BasicAWSCredentials(ACCESS_KEY, SECRET_KEY);

        AmazonS3Client amazonS3Client = new AmazonS3Client(awsCredentials);
        amazonS3Client.setConfiguration(configuration);
        amazonS3Client.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
        // After the region, which would replace it; path-style, as bucket names hold dots.
        amazonS3Client.setEndpoint(ENDPOINT);
        amazonS3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());

        // Every upload from this instance goes through this utility, which is bound to the
        // configured client.
        transferUtility = TransferUtility.builder()
                .context(context)
                .s3Client(amazonS3Client)
                .build();

        // Runs before any notification is posted, so CHANNEL_ID exists by the time the show
        // methods use it.
        createNotificationChannel();
    }

    /**
     * Rebuilds the builder each time; posting under the same id replaces the earlier upload
     * notification. An ongoing notification cannot be swiped away.
     */
    private void showUploadNotification(String message, boolean showSpinner) {
        notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentText(message)
                .setContentTitle("File Upload")
                .setOngoing(showSpinner)
                .setSmallIcon(R.drawable.localplay_logo_notification);

        getManager().notify(UPLOAD_NOTIFICATION_ID, notificationBuilder.build());
    }

    public void cancelCompressionNotification() {
        getManager().cancel(COMPRESSION_NOTIFICATION_ID);
    }

    public void showCompressionNotification() {
        notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentText("Preparing to upload")
                .setContentTitle("File Upload")
                .setOngoing(false)
                .setSmallIcon(R.drawable.localplay_logo_notification);

        getManager().notify(COMPRESSION_NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Uploads model's file under the given object key. The listIndex is passed back unchanged in
     * every listener call so the caller can match results to its list entry.
     */
    public void startUploadingFile(CompressionModel model, String key, int listIndex, boolean isProd) {
        showUploadNotification("Starting to upload", true);

        File file = new File(model.getFilePath());
        // A missing path or a directory fails at once, before any transfer starts, and the
        // just-shown notification is removed.
        if(file.isDirectory() || !file.exists()) {
            uploadStatusListener.uploadFailure(listIndex);
            cancelUploadNotification();
            return;
        }

        String bucketName = isProd ? "sample-media-production" : "uploads.example";

        TransferObserver transferObserver = transferUtility.upload(bucketName, key, file);

        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                // On completion the ongoing progress notice is replaced by a dismissible "Upload
                // Complete" notice, and only then is success reported.
                if(TransferState.COMPLETED == state) {
                    cancelUploadNotification();
                    showUploadNotification("Upload Complete", false);
                    uploadStatusListener.uploadSuccess(listIndex);
                }

                if(TransferState.IN_PROGRESS == state) {
                    uploadStatusListener.uploadStarted(listIndex);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                notificationBuilder.setContentText("Uploading");
                // The percentage uses float division. For example, 2,500,000 of 10,000,000 bytes
                // gives 0.25 × 100 = 25, on a scale of 100.
                notificationBuilder.setProgress(100, (int)((((float)bytesCurrent / (float)bytesTotal) * 100)),false);
                getManager().notify(UPLOAD_NOTIFICATION_ID, notificationBuilder.build());
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e(TAG, "onError: " + ex.getMessage());
                uploadStatusListener.uploadFailure(listIndex);
                cancelUploadNotification();
            }
        });
    }

    /**
     * Uploads with no notification and no UploadStatusListener calls; only errors are logged.
     */
    public void uploadProfilePicture(String imagePath, String key){
        File file = new File(imagePath);

        TransferObserver transferObserver = transferUtility.upload("uploads.example", key, file);
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e(TAG, "onError: " +ex.getMessage());
            }
        });
    }
}
