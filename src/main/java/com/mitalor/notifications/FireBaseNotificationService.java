/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications, and sends
 * each refreshed registration token to the server. onMessageReceived first makes sure the
 * notification channel exists. It then routes data messages by key to one of four builders, or
 * hands a plain notification message's title and body to buildNotification. Every builder posts
 * through the NotificationManager cached by getManager. The four data builders block while
 * getBitmapFromURL downloads any image URL. Analytics, and for atlasMessage data
 * NotificationActionsReporter, are told about a message before its notification is built.
 */
package com.mitalor.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.network.RetrofitClient;
import com.mitalor.ui.activity.MainActivity;
import com.mitalor.ui.activity.SplashScreenActivity;
import com.mitalor.ui.activity.UGCDetailActivity;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.NotificationActionsReporter;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FireBaseNotificationService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseService";
    /**
     * Every notify call here uses this ID, so each new notification replaces the one this service
     * showed before. All PendingIntents except buildNotification's also use it as their request
     * code.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 151;
    /**
     * On Android 8.0 and later every notification built here is posted to this channel; below
     * that, NotificationCompat ignores the channel ID.
     */
    private static final String CHANNEL_ID = "com.mitalor.DEFAULT";
    private static final String CHANNEL_NAME = "Default Channel";
    /**
     * Created lazily by getManager and reused for the life of this service instance.
     */
    private NotificationManager notificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Runs before any builder so the channel exists on first use; on Android 8.0+ a
        // notification posted to a missing channel is not shown.
        createNotificationChannel();

        // The MIXPANEL_NOTIFICATION_MESSAGE key is checked before atlasMessage, and a data message
        // carrying neither shows nothing. Only messages with an empty data map use the
        // notification payload below.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            if (data.containsKey(StringConstants.MIXPANEL_NOTIFICATION_MESSAGE)) {

                // Reported before the try, so the fallback below does not report the same message
                // a second time.
                Analytics.reportMixpanelNotificationReceive(data);

                // A feed key opens MainActivity, and any other such message opens the story
                // screen. If the story builder throws a NullPointerException, the feed
                // notification is built instead.
                try {
                    if (data.containsKey("feed")) {
                        showMixpanelFeedNotification(data);
                    } else {
                        showMixpanelVideoNotification(data);
                    }
                } catch (NullPointerException e) {
                    Log.e(TAG, "Error " + e.getLocalizedMessage());
                    showMixpanelFeedNotification(data);
                }
            } else if (data.containsKey("atlasMessage")) {
                // Both reports run before the target check. A message whose target is missing or
                // matches neither case is still counted as received, though no notification
                // appears.
                NotificationActionsReporter.notificationReceived(data.get(StringConstants.NOTIFICATION_ID));
                Analytics.reportAtlasNotificationReceive(data);
                if (data.containsKey(StringConstants.NOTIFICATION_TARGET)) {
                    switch (data.get(StringConstants.NOTIFICATION_TARGET)) {
                        case StringConstants.NOTIFICATION_TARGET_UGC_DETAIL:
                            showAtlasStoryNotification(data);
                            break;
                        case StringConstants.NOTIFICATION_TARGET_FEED:
                            showAtlasFeedNotification(data);
                            break;
                    }
                }
            }
        } else {
            // getNotification() returns null when the message has no notification payload; the
            // resulting exception is caught and logged, and nothing is shown.
            try {
                buildNotification(
                        remoteMessage.getNotification().getTitle(),
                        remoteMessage.getNotification().getBody()
                );
            } catch (NullPointerException e) {
                Log.e(TAG, "Error " + e.getLocalizedMessage());
            }

        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Each new token goes to the server; a failed upload is only logged, not retried here.
        postRegistrationToken(token);
    }

    private void buildNotification(String title, String body) {

        // Request code 0 and no flags, so an existing matching PendingIntent is reused as is; the
        // intent carries no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, new Intent(this, SplashScreenActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentText(body)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.localplay_logo_notification)
                .setColorized(true)
                .setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://"
                        + getPackageName()
                        + "/"
                        + R.raw.bugle_background_music))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        getManager().notify(NOTIFICATION_REQUEST_CODE, builder.build());
    }

    private void createNotificationChannel() {

        // NotificationChannel exists only from API 26. Creating a channel whose ID already exists
        // leaves the existing one in place, so calling this for every message adds no extra
        // channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationChannel.enableLights(true);
            getManager().createNotificationChannel(notificationChannel);
        }
    }

    private NotificationManager getManager() {
        // The first call fetches the system service; later calls return the cached one.
        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    private void postRegistrationToken(String token) {
        // Runs the request on the io scheduler, off the calling thread. The success value is
        // ignored, and nothing is observed on the main thread because no UI is touched.
        RetrofitClient.getUgcApiService()
                .postFirebaseRegToken(token)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        responseBody -> {
                        },
                        throwable -> Log.e(TAG, "Error " + throwable.getLocalizedMessage())
                );
    }

    /**
     * Opens MainActivity with the flag and message text as extras. This notification sets body
     * text but no title.
     */
    private void showMixpanelFeedNotification(Map<String, String> data) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(StringConstants.FROM_MIXPANEL_NOTIFICATION, true);
        intent.putExtra(StringConstants.MIXPANEL_NOTIFICATION_MESSAGE, data.get(StringConstants.MIXPANEL_NOTIFICATION_MESSAGE));
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so the tap launches the
        // activity a single time. FLAG_UPDATE_CURRENT puts this message's extras in place of those
        // of the notification it replaces.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                NOTIFICATION_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(data.get(StringConstants.MIXPANEL_NOTIFICATION_MESSAGE))
                .setSmallIcon(R.drawable.localplay_logo_notification)
                .setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://"
                        + getPackageName()
                        + "/"
                        + R.raw.bugle_background_music))
                .setColorized(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // If an image URL is present, it is downloaded on the current thread and used as both the
        // large icon and the expanded picture; a failed download passes null to both.
        if (data.containsKey(StringConstants.NOTIFICATION_IMAGE)) {
            Bitmap bitmap = getBitmapFromURL(data.get(StringConstants.NOTIFICATION_IMAGE));
            builder.setLargeIcon(bitmap);
            builder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
            );
        }

        getManager().notify(NOTIFICATION_REQUEST_CODE, builder.build());
    }

    /**
     * Opens UGCDetailActivity for the story id in the data, with the app name as title.
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of it in the task.
     */
    private void showMixpanelVideoNotification(Map<String, String> data) {
        Intent intent = new Intent(this, UGCDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(StringConstants.STORY_ID, data.get(StringConstants.STORY_ID));
        intent.putExtra(StringConstants.FROM_MIXPANEL_NOTIFICATION, true);
        intent.putExtra(StringConstants.MIXPANEL_NOTIFICATION_MESSAGE, data.get(StringConstants.MIXPANEL_NOTIFICATION_MESSAGE));
        // Intents that differ only in extras and flags count as equal. So this and the story
        // builder below, which both target UGCDetailActivity with code 151, share one
        // PendingIntent, and FLAG_UPDATE_CURRENT gives it the latest message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                NOTIFICATION_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(data.get(StringConstants.MIXPANEL_NOTIFICATION_MESSAGE))
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.localplay_logo_notification)
                .setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://"
                        + getPackageName()
                        + "/"
                        + R.raw.bugle_background_music))
                .setColorized(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (data.containsKey(StringConstants.NOTIFICATION_IMAGE)) {
            Bitmap bitmap = getBitmapFromURL(data.get(StringConstants.NOTIFICATION_IMAGE));
            builder.setLargeIcon(bitmap);
            builder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
            );
        }

        getManager().notify(NOTIFICATION_REQUEST_CODE, builder.build());
    }

    /**
     * Opens UGCDetailActivity with story id, notification id and trigger from the data. Title and
     * text come from the payload's own fields.
     */
    private void showAtlasStoryNotification(Map<String, String> data) {
        Intent intent = new Intent(this, UGCDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(StringConstants.STORY_ID, data.get(StringConstants.STORY_ID));
        intent.putExtra(StringConstants.NOTIFICATION_ID, data.get(StringConstants.NOTIFICATION_ID));
        intent.putExtra(StringConstants.FROM_ATLAS_NOTIFICATION, true);
        intent.putExtra(StringConstants.NOTIFICATION_TRIGGER, data.get(StringConstants.NOTIFICATION_TRIGGER));
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                NOTIFICATION_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(data.get(StringConstants.FIREBASE_NOTIF_DATA_TEXT))
                .setContentTitle(data.get(StringConstants.FIREBASE_NOTIF_DATA_TITLE))
                .setSmallIcon(R.drawable.localplay_logo_notification)
                .setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                        + "://"
                        + getPackageName()
                        + "/"
                        + R.raw.bugle_background_music))
                .setColorized(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (data.containsKey(StringConstants.NOTIFICATION_IMAGE)) {
            Bitmap bitmap = getBitmapFromURL(data.get(StringConstants.NOTIFICATION_IMAGE));
            builder.setLargeIcon(bitmap);
            builder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
            );
        }

        getManager().notify(NOTIFICATION_REQUEST_CODE, builder.build());
    }

    /**
     * Opens MainActivity with notification id and trigger. Unlike the other builders, it plays the
     * system default notification sound rather than the bundled resource.
     */
    private void showAtlasFeedNotification(Map<String, String> data) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(StringConstants.NOTIFICATION_ID, data.get(StringConstants.NOTIFICATION_ID));
        intent.putExtra(StringConstants.FROM_ATLAS_NOTIFICATION, true);
        intent.putExtra(StringConstants.NOTIFICATION_TRIGGER, data.get(StringConstants.NOTIFICATION_TRIGGER));
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                NOTIFICATION_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(data.get(StringConstants.FIREBASE_NOTIF_DATA_TEXT))
                .setContentTitle(data.get(StringConstants.FIREBASE_NOTIF_DATA_TITLE))
                .setSmallIcon(R.drawable.localplay_logo_notification)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setColorized(true)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (data.containsKey(StringConstants.NOTIFICATION_IMAGE)) {
            Bitmap bitmap = getBitmapFromURL(data.get(StringConstants.NOTIFICATION_IMAGE));
            builder.setLargeIcon(bitmap);
            builder.setStyle(
                    new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
            );
        }

        getManager().notify(NOTIFICATION_REQUEST_CODE, builder.build());
    }

    /**
     * Blocking download: connects, decodes the whole stream into a Bitmap, then disconnects.
     * Returns null on any IOException, including a malformed URL. BitmapFactory also yields null
     * when the bytes are not an image.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream before the finally block disconnects the
            // connection.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
