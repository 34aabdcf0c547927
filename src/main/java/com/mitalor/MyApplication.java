/*
 * Extends MultiDexApplication and sets up the app once per process: it keeps a static handle to
 * itself, starts Branch, Facebook app events and Mixpanel (identity plus push), and registers a
 * process lifecycle observer. The observer treats each move of the whole process to the foreground
 * as a session. On ON_START it records a start time and a fresh id, posts the FCM token, fetches
 * the signup date if none is stored, and reports the session, either at once or after reverse
 * geocoding returns through onReceiverResult. On ON_STOP it reports the end of that session with
 * its length.
 */
package com.mitalor;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mitalor.constants.StringConstants;
import com.mitalor.network.RetrofitClient;
import com.mitalor.service.GeoCoderIntentService;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.SessionManager;
import com.mitalor.utils.StringUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.branch.referral.Branch;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends MultiDexApplication {

    /**
     * Holds the Application instance so code without a Context can reach one; it stays null until
     * onCreate assigns it.
     */
    private static MyApplication mContext;

    public static Context getAppContext() {
        return MyApplication.mContext;
    }

    /**
     * Only one observer is created for the process, so its fields carry over from one foreground
     * session to the next.
     */
    private void setupLifecycleListener() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationLifecycleObserver());
    }

    private MixpanelAPI mixpanel;

    public MixpanelAPI getMixpanel() {
        return mixpanel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setupLifecycleListener();

        mContext = this;

        // Branch object initialization
        Branch.getAutoInstance(this);

        AppEventsLogger.activateApp(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        //initializing mixpanel
        mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token));
        // Identifies the People profile with the current distinct id, then enables push handling
        // for the FCM sender id kept in resources.
        MixpanelAPI.People people = mixpanel.getPeople();
        people.identify(mixpanel.getDistinctId());
        people.initPushHandling(getString(R.string.fcm_sender_id));
        Analytics.setAllMixpanelPeopleProps();
    }


    /**
     * Session tracker driven by the process-wide ON_START and ON_STOP events, which fire when the
     * first activity starts and the last one stops, not for each activity.
     */
    class ApplicationLifecycleObserver implements LifecycleObserver, AddressReceiver.Receiver {
        private static final String TAG = "AppLifecycleObserver";
        private String sessionId;
        private long sessionStartTimeMillis;
        /**
         * The last known coordinates start at 0.0; a later session that finds no location reports
         * the values an earlier session stored.
         */
        private double latitude = 0.0;
        private double longitude = 0.0;
        private AddressReceiver mReceiver = new AddressReceiver();

        /**
         * Set when permission is found on a foreground, and read later by onReceiverResult when
         * the geocoded session is reported.
         */
        private boolean locationPermissionGranted = false;

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onMoveToBackground() {
            // The length is the wall-clock gap since the matching ON_START. For example, a start
            // at 1,000,000 and a stop at 1,045,000 give 45,000 ms.
            long endTimeMillis = System.currentTimeMillis();
            long sessionLengthMillis = endTimeMillis - sessionStartTimeMillis;
            Analytics.reportEndSession(sessionId, endTimeMillis, sessionLengthMillis);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
            sessionStartTimeMillis = System.currentTimeMillis();
            // A new 40-character id for each foreground period; the ON_STOP report reuses it so
            // the end pairs with the start.
            sessionId = StringUtils.randomString(40);
            postFirebaseTokenToServer();
            // The signup date is requested only while none is stored, so it is fetched again on
            // each foreground until one request succeeds.
            if(SessionManager.getInstance().getKeySigninDate() == null) {
                getSignupDate();
            }
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
            //if permission is granted, get current location
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                locationPermissionGranted = true;
                FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(location -> {
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                convertLocationToAddress(location);
                            } else {
                                Analytics.reportNewSession(sessionId, sessionStartTimeMillis, true, latitude, longitude,null);
                            }
                        });
            } else {
                // Without permission the session is reported at once, with no area and the stored
                // coordinates.
                Analytics.reportNewSession(sessionId, sessionStartTimeMillis, false, latitude, longitude,null);
            }
        }

        /**
         * Queues reverse geocoding on GeoCoderIntentService; the service returns its result
         * through mReceiver to onReceiverResult on this observer.
         */
        private void convertLocationToAddress(Location location) {
            mReceiver.setReceiver(this);
            Intent mIntent = new Intent(MyApplication.getAppContext(), GeoCoderIntentService.class);
            mIntent.putExtra(StringConstants.RECEIVER, mReceiver);
            mIntent.putExtra(StringConstants.LOCATION_DATA_EXTRA, location);
            GeoCoderIntentService.enqueueWork(MyApplication.getAppContext(),mIntent);
        }


        @Override
        public void onReceiverResult(int resultCode, Bundle resultData) {
            // The area is null when the bundle lacks this key; it is passed on unchanged to both
            // the session report and the location post.
            String subAdminArea = resultData.getString(StringConstants.ADDRESS_DATA_SUBADMIN);
            Analytics.reportNewSession(sessionId, sessionStartTimeMillis, locationPermissionGranted, latitude, longitude,subAdminArea);
            postLocationToServer(subAdminArea);
        }

        private void getSignupDate() {
            //request api call
            RetrofitClient.getApiService().getSignupDate()
                    .subscribeOn(Schedulers.io())
                    .subscribe(model -> {
                        SessionManager.getInstance().setKeySigninDate(model.getSignupDate());
                        Analytics.setMixpanelPeopleProp("signupDate", model.getSignupDate());
                        try {
                            // The date is also set as a super property so that later Mixpanel
                            // events carry it; JSONObject.put can throw, and that failure is only
                            // logged.
                            JSONObject props = new JSONObject();
                            props.put("signupDate", model.getSignupDate());
                            Analytics.setMixpanelSuperProps(props);
                        } catch (JSONException je) {
                            Log.e(TAG, "Error - Could not set signupDate super props" + je.getLocalizedMessage());
                        }
                    },
                    e -> Log.e(TAG, "Error " +e.getLocalizedMessage()));
        }

        /**
         * Posts the current FCM registration token on every foreground. A failed lookup or a null
         * result sends nothing, and the server reply is ignored.
         */
        private void postFirebaseTokenToServer() {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.e(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        if (task.getResult() != null) {
                            final String regId = task.getResult().getToken();
                            //request api call
                            RetrofitClient.getUgcApiService().postFirebaseRegToken(regId)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(r -> { },
                                            e -> Log.e(TAG, "Error " +e.getLocalizedMessage()));
                        }
                    });
        }

        /**
         * Sends the coordinates stored on this observer together with the geocoded area; errors
         * are only logged.
         */
        private void postLocationToServer(String subAdminArea) {
            //request api call
            RetrofitClient.getUgcApiService().postReportLocation(latitude,longitude, subAdminArea)
                    .subscribeOn(Schedulers.io())
                    .subscribe(aVoid -> { },
                            e -> Log.e(TAG, "Error " +e.getLocalizedMessage()));
        }
    }

}
