/*
 * Picks the first screen at launch. It reads a story id from the launch extras and a stored phone
 * number from a local SQLite key-value table. A story id sends the user straight to
 * UGCDetailActivity. A launch without a data URI goes to uiNavigation. Otherwise a Branch session
 * is started and its referring params decide between the share path, a story deep link and normal
 * navigation, recording analytics and, for logged-out users, the referrer. uiNavigation routes on
 * the session's verified, profile and district flags, and every path finishes this activity.
 */
package com.mitalor.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.mitalor.MyApplication;
import com.mitalor.constants.StringConstants;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.ReactDatabaseSupplier;
import com.mitalor.utils.SessionManager;

import io.branch.referral.Branch;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    private static final String TAG = "SplashScreenActivity";

    private static final int SPLASH_TIME = 1000;

    private Handler splashTimer;

    /**
     * Phone number found in the stored table; it stays null if absent or unreadable and is
     * forwarded to the onboarding screens.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Branch branch = Branch.getInstance();

        splashTimer = new Handler();

        /**
         * Check if App was opened from a Notification.
         */
        String storyId = null;
        Bundle bundle = null;
        try {
            // A launch without extras makes getExtras return null, so reading the story id throws;
            // that exception is caught and storyId stays null.
            bundle = getIntent().getExtras();
            storyId = bundle.getString(StringConstants.STORY_ID);
        } catch (NullPointerException exception) {
            // Notification not received.
            Log.e(TAG, "Intent From Firebase Not Parsed", exception);
        }

        /**
         * Get the User MobileNumber stored by ReactNative App
         * in its SQLite Database
         */
        try {
            SQLiteDatabase database =
                    ReactDatabaseSupplier.getInstance(getApplicationContext()).getWritableDatabase();
            // Reads every row's key and value columns; no filter is applied in SQL, so matching
            // happens while walking the cursor.
            String[] PROJECTION = new String[] {"key", "value"};
            Cursor cursor = database.query("catalystLocalStorage", PROJECTION, null, null,
                    null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(cursor.getColumnIndex("key"));
                    String value = cursor.getString(cursor.getColumnIndex("value"));
                    // The key comparison ignores case, and the loop stops at the first match.
                    if (key.equalsIgnoreCase("user_phone_no")) {
                        // Values longer than 10 characters lose their first three: a 13-character
                        // value keeps its last 10, while an 11-character one keeps only 8. Values
                        // of 10 or fewer are kept whole.
                        phoneNumber = value.length() > 10 ? value.substring(3) : value;
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            // Any failure while reading the table is only logged; navigation continues with
            // phoneNumber unset.
            Log.e(TAG, "Error " + e.getMessage());
        }

        /**
         * Are we coming due to a firebase notification?
         */
        if (null != storyId) {
            // A notification story takes priority over any Branch link; the receipt is reported
            // and the Branch session is never started.
            deepLinkToStoryFromNotification(storyId);
            Analytics.reportFirebaseNotificationReceive(storyId);
            return;
        } else {
            Intent appIntentFormBranch = getIntent();
            // No data URI means a plain launch, so Branch is skipped and normal navigation runs.
            if (appIntentFormBranch.getData() == null) {
                /**
                 * This path is reached, if App was not opened from a Notification.
                 */
                uiNavigation();
                return;
            }
        }

        /*
            To identify install referrals use the new referring params
            Log params in client
         */
        branch.initSession((referringParams, error) -> {
            // Every referring param is optional and stays null when absent, so the analytics props
            // may carry null values.
            if (error == null) {
                try {
                    String referrerId = null;
                    if (referringParams.has(StringConstants.REFERRER_ID))
                        referrerId = referringParams.getString(StringConstants.REFERRER_ID);
                    String referrerPhone = null;
                    if (referringParams.has(StringConstants.REFERRER_PHONE))
                        referrerPhone = referringParams.getString(StringConstants.REFERRER_PHONE);
                    String source = null;
                    if (referringParams.has(StringConstants.BRANCH_SOURCE))
                        source = referringParams.getString(StringConstants.BRANCH_SOURCE);
                    String channel = null;
                    if (referringParams.has(StringConstants.BRANCH_CHANNEL))
                        channel = referringParams.getString(StringConstants.BRANCH_CHANNEL);
                    String campaign = null;
                    if (referringParams.has(StringConstants.BRANCH_CAMPAIGN))
                        campaign = referringParams.getString(StringConstants.BRANCH_CAMPAIGN);
                    String featureName = null;
                    if (referringParams.has(StringConstants.BRANCH_FEATURE))
                        featureName = referringParams.getString(StringConstants.BRANCH_FEATURE);

                    String linkStoryId = null;
                    if (referringParams.has(StringConstants.STORY_ID))
                        linkStoryId = referringParams.getString(StringConstants.STORY_ID);

                    // -> Referral users could have already used this app before..
                    int userIdReceived = SessionManager.getInstance().getKeyUserId();
                    // A user id of 0 is treated as logged out; only then are referral super
                    // properties set and the referrer saved, so an existing user's session keeps
                    // its data.
                    if (userIdReceived == 0) { // Not Logged In?
                        JSONObject props = new JSONObject();
                        props.put("from", "branch");
                        props.put("source", source);
                        props.put("channel", channel);
                        props.put("campaign", campaign);
                        props.put("feature", featureName);
                        props.put("referrerId", referrerId);
                        props.put("referrerPhone", referrerPhone);
                        Analytics.setMixpanelSuperProps(props);

                        // Save information about referring user in session
                        SessionManager.getInstance().setReferrer(referrerId, referrerPhone);
                    }

                    /*
                      Match the event name with custom deep link events.
                      * And take action and report events of opening; of different kinds.
                     */
                    if ("shareApp".equals(featureName)) {
                        Analytics.reportAppShareBranchLinkOpen(source, channel, campaign, featureName,
                                referrerId, referrerPhone);
                        uiNavigation();
                    } else if (linkStoryId != null) {
                        deepLinkToStoryScreen(linkStoryId, source, channel, campaign, featureName,
                                referrerId, referrerPhone);
                    } else {
                        uiNavigation();
                    }
                } catch (JSONException | NullPointerException e) {
                    // A malformed param or a null param set falls back to normal navigation, as
                    // does a Branch error below.
                    uiNavigation();
                    Log.e(TAG, "Error " + e.getLocalizedMessage());
                }
            } else {
                uiNavigation();
                Log.e(TAG, "Error " + error.getMessage());
            }
        }, getIntent().getData(), this);
    }

    /**
     * A verified user is counted as one more app open, then sent to MainActivity if a basic or
     * full profile exists and the district id is non-zero. With a profile but no district, the
     * user goes to district selection; without a profile, to basic profile entry. Unverified users
     * go to the intro slider. Every target except MainActivity receives the phone number, and the
     * splash is finished so Back does not return to it.
     */
    private void uiNavigation() {
        SessionManager sessionManager = SessionManager.getInstance();
        Intent intent;
        final boolean hasUserVerified = sessionManager.getKeyVerifiedUser();

        if (hasUserVerified) {
            /**
             * Maintain a counter to gauge number of times the app is opened.
             */
            sessionManager.incrementAppOpenCount();

            if (sessionManager.getKeyBasicProfileAdded() || sessionManager.getKeyProfileAdded()) {
                /**
                 * District selected?
                 */
                final int districtId = sessionManager.getKeyDistrictId();
                if (districtId != 0)
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                else {
                    intent = new Intent(getApplicationContext(), DistrictSelectionActivity.class);
                    intent.putExtra(StringConstants.PHONE_NUMBER, phoneNumber);
                }
            } else {
                // Let user add basic profile
                intent = new Intent(getApplicationContext(), AddBasicProfileActivity.class);
                intent.putExtra(StringConstants.PHONE_NUMBER, phoneNumber);
            }
        } else {
            intent = new Intent(getApplicationContext(), IntroSliderActivity.class);
            intent.putExtra(StringConstants.PHONE_NUMBER, phoneNumber);
        }

        startActivity(intent);
        finish();
    }

    private void deepLinkToStoryFromNotification(String storyId) {
        Intent intent = new Intent(SplashScreenActivity.this, UGCDetailActivity.class);
        intent.putExtra(StringConstants.STORY_ID, storyId);
        // Flags the detail screen as opened from a notification, unlike the Branch deep link,
        // which sets FROM_BRANCH_DEEP_LINK instead.
        intent.putExtra(StringConstants.FROM_FIREBASE_NOTIFICATION, true);
        startActivity(intent);
        finish();
    }

    private void deepLinkToStoryScreen(String storyId, String source, String channel, String campaign,
                                       String featureName, String referrerId, String referrerContact) {
        Intent intent = new Intent(SplashScreenActivity.this, UGCDetailActivity.class);
        intent.putExtra(StringConstants.STORY_ID, storyId);
        intent.putExtra(StringConstants.REFERRER_ID, referrerId);
        intent.putExtra(StringConstants.REFERRER_PHONE, referrerContact);
        intent.putExtra(StringConstants.BRANCH_SOURCE, source);
        intent.putExtra(StringConstants.BRANCH_CAMPAIGN, campaign);
        intent.putExtra(StringConstants.BRANCH_CHANNEL, channel);
        intent.putExtra(StringConstants.BRANCH_FEATURE, featureName);
        intent.putExtra(StringConstants.FROM_BRANCH_DEEP_LINK, true);
        // CLEAR_TOP reuses an existing UGCDetailActivity in the task and drops any activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        splashTimer = null;
        ((MyApplication) getApplication()).getMixpanel().flush();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Makes later getIntent calls return the newest intent rather than the one the activity
        // was created with.
        this.setIntent(intent);
    }

    private final Runnable splashRunnable = this::uiNavigation;
}
