package com.mitalor.utils;

import android.util.Log;

import com.mitalor.network.RetrofitClient;

import io.reactivex.schedulers.Schedulers;

/**
 * Tells the backend that a push notification was received or opened. The answers are ignored
 * and failures only logged.
 */
public class NotificationActionsReporter {

    private static final String TAG = "NotificationReporter";

    private NotificationActionsReporter() {
    }

    public static void notificationReceived(String notificationId) {
        RetrofitClient.getUgcApiService().postNotificationReceived(notificationId)
                .subscribeOn(Schedulers.io())
                .subscribe(r -> { }, e -> Log.e(TAG, "Error " + e.getLocalizedMessage()));
    }

    public static void notificationOpened(String notificationId) {
        RetrofitClient.getUgcApiService().postNotificationOpened(notificationId)
                .subscribeOn(Schedulers.io())
                .subscribe(r -> { }, e -> Log.e(TAG, "Error " + e.getLocalizedMessage()));
    }
}
