/*
 * Checks the rules FireBaseNotificationService and the app's foreground session follow, reusing
 * NotificationJobsTest's shadows and its receive helper. Instead of tapping, target reads the
 * intent saved in a notification's PendingIntent, and last reads the newest tracked event with a
 * given name. Sessions are driven by launching SplashScreenActivity from the launcher intent,
 * sending it to the background with pause and stop, and restarting it. idle and waitFor advance
 * the main looper in real 50 ms steps so background replies can land. Each test begins with a new
 * signed-in user whose district is Riverside.
 */
package com.mitalor.notifications;

import static com.mitalor.notifications.NotificationJobsTest.receive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mitalor.R;
import com.mitalor.model.AuthResponseModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.stubs.Stubs;
import com.mitalor.ui.activity.MainActivity;
import com.mitalor.ui.activity.SplashScreenActivity;
import com.mitalor.ui.activity.UGCDetailActivity;
import com.mitalor.utils.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Which message becomes which notification and target, and the session's rules: its length and
 * id, its location branches, the signup date fetched once; with the analytics events they report.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NotificationJobsTest.Tracked.class, NotificationJobsTest.LastFix.class,
        NotificationJobsTest.KnownPlace.class, NotificationJobsTest.Jobs.class},
        instrumentedPackages = {"com.mixpanel.android", "com.google.android.gms.location"})
public class NotificationRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManager session = SessionManager.getInstance();
    // Notifications from every receive in a test build up here, so the first test cancels them
    // before expecting nothing shown.
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Kept from signIn so tests can compare the user id and signup date the app reports with those
    // verification returned.
    private AuthResponseModel auth;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Once per class, before any test signs in.
        Stubs.start();
    }

    @Before
    public void signIn() throws Exception {
        NotificationJobsTest.Tracked.EVENTS.clear();
        NotificationJobsTest.Jobs.WORK.clear();
        // A random phone from 9200000000 to 9299999998, separate from NotificationJobsTest's
        // range.
        String phone = String.valueOf(9200000000L + (long) (Math.random() * 99999999));
        RetrofitClient.getApiService().sendOtp(phone).blockingGet();
        auth = RetrofitClient.getApiService().verifyOtp(phone, Stubs.otpOf(phone)).blockingGet();
        session.setAuthDetails(auth.getToken(), phone, true, auth.getUser().getId(), auth.getSignupDate());
        session.setKeyBasicProfileAdded();
        session.setDistrictDetails(1, "Riverside", null);
    }

    private Intent target(Notification notification) {
        // Reads the intent saved in the PendingIntent without sending it, so no activity is
        // started.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private JSONObject last(String event) {
        return NotificationJobsTest.Tracked.last(event);
    }

    private void idle(long millis) throws Exception {
        // Rounds of 50 ms each: idle(1000) idles and sleeps 20 times, and idle(50) does so once.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 400 single rounds, about 20 seconds. Unlike NotificationJobsTest's waitFor, there
        // is no last idle before the final check.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            idle(50);
        }
        assertTrue(condition.call());
    }

    private ActivityController<SplashScreenActivity> launch() {
        ActivityController<SplashScreenActivity> launcher = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Runs what the launch posted to the main looper, including the New Session event the
        // tests read right after.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    private void background(ActivityController<?> screen) {
        screen.pause().stop();
        // Advancing a second of looper time after stop lets delayed handling run, so End Session
        // can be read afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void eachMessageBecomesItsNotificationAndTarget() throws Exception {
        // Mixpanel with "feed": the feed, with the picture of the message
        Notification feed = receive("mp_message", "Morning news", "feed", "1",
                "notificationImage", app.getString(R.string.api_base_url) + "media/tile.png");
        // The notification goes to the com.mitalor.DEFAULT channel, and that channel exists in the
        // manager.
        assertEquals("com.mitalor.DEFAULT", feed.getChannelId());
        assertNotNull(manager.getNotificationChannel("com.mitalor.DEFAULT"));
        // notificationImage points at a file under api_base_url, and the service loads it as the
        // large icon.
        assertNotNull(feed.getLargeIcon());
        assertEquals(MainActivity.class.getName(), target(feed).getComponent().getClassName());
        assertTrue(target(feed).getBooleanExtra("fromMixpanelNotification", false));
        assertEquals("Morning news", target(feed).getStringExtra("mp_message"));
        JSONObject received = last("Mixpanel Notification Receive");
        assertEquals("Morning news", received.getString("mp_message"));
        assertEquals("1", received.getString("feed"));
        // The receive event also carries the signed-in user's id.
        assertEquals(auth.getUser().getId(), received.getInt("userId"));

        // Mixpanel without "feed": the story, titled with the app's name; mp_message wins over atlasMessage
        Notification story = receive("mp_message", "Read this", "storyId", "ugc-1-3", "atlasMessage", "true");
        // Without feed, a Mixpanel message with a storyId targets UGCDetailActivity. The
        // atlasMessage key is then ignored, so no Atlas receive event is tracked; the event list
        // was emptied in @Before.
        assertEquals(app.getString(R.string.app_name), shadowOf(story).getContentTitle());
        assertEquals(UGCDetailActivity.class.getName(), target(story).getComponent().getClassName());
        assertEquals("ugc-1-3", target(story).getStringExtra("storyId"));
        assertNull(last("Atlas Notification Receive"));

        // Atlas for the feed: the feed with the notification's id and trigger
        Notification atlas = receive("atlasMessage", "true", "notificationId", "rule-1", "notificationTarget", "feed",
                "notificationTrigger", "weekly", "notificationTitle", "This week", "notificationText", "Top stories");
        assertEquals(MainActivity.class.getName(), target(atlas).getComponent().getClassName());
        assertEquals("rule-1", target(atlas).getStringExtra("notificationId"));
        assertEquals("weekly", target(atlas).getStringExtra("notificationTrigger"));
        assertTrue(target(atlas).getBooleanExtra("fromAtlasNotification", false));

        // Atlas for another target: reported received, nothing shown
        manager.cancelAll();
        assertNull(receive("atlasMessage", "true", "notificationId", "rule-2", "notificationTarget", "profile",
                "notificationTitle", "Hello", "storyId", "ugc-1-4"));
        JSONObject atlasReceived = last("Atlas Notification Receive");
        assertEquals("rule-2", atlasReceived.getString("notificationId"));
        assertEquals("profile", atlasReceived.getString("notificationTarget"));
        assertEquals("ugc-1-4", atlasReceived.getString("storyId"));
        // Besides the tracked event, the receipt reaches the backend, so notificationsReceived is
        // polled for rule-2.
        waitFor(() -> received("notificationsReceived", "rule-2"));

        // Data of no known kind, or no data and no notification: nothing shown
        assertNull(receive("atlasMessage", "true", "notificationId", "rule-3"));
        assertNull(receive("other", "1"));
        assertNull(receive());
    }

    private boolean received(String kind, String notificationId) throws Exception {
        // Throws on failure, which Callable allows, unlike NotificationJobsTest's BooleanSupplier
        // helper.
        for (Map<String, String> record : Stubs.recorded(kind)) {
            if (notificationId.equals(record.get("notificationId"))) return true;
        }
        return false;
    }

    @Test
    public void aNewNotificationReplacesTheShownOneAndOpensItsOwnStory() throws Exception {
        receive("atlasMessage", "true", "notificationId", "first", "notificationTarget", "storyDetail", "storyId", "ugc-1-1");
        Notification second = receive("atlasMessage", "true", "notificationId", "second",
                "notificationTarget", "storyDetail", "storyId", "ugc-1-5");
        // Both posts use id 151, so the second replaces the first and only one notification
        // remains.
        assertEquals(1, shadowOf(manager).size());

        // Sending the second's PendingIntent starts an intent with the second message's storyId
        // and notificationId, not the first's.
        second.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("ugc-1-5", opened.getStringExtra("storyId"));
        assertEquals("second", opened.getStringExtra("notificationId"));
    }

    @Test
    public void theSessionLastsFromStartToStopUnderOneIdAndReportsTheLocationItMay() throws Exception {
        // Without the location permission
        ActivityController<SplashScreenActivity> launcher = launch();
        JSONObject start = last("New Session");
        // No location permission has been granted yet, so New Session reports it as not granted.
        assertFalse(start.getBoolean("locationPermissionGranted"));
        // This real 300 ms sleep is the lower bound asserted for sessionTimeMillis below.
        Thread.sleep(300);
        background(launcher);
        JSONObject end = last("End Session");
        assertEquals(start.getString("sessionId"), end.getString("sessionId"));
        // sessionTimeMillis is exactly end minus start; for example, start 1000 and end 1350 give
        // 350.
        assertEquals(end.getLong("sessionEndTimeMillis") - start.getLong("sessionStartTimeMillis"),
                end.getLong("sessionTimeMillis"));
        assertTrue(end.getLong("sessionTimeMillis") >= 300);

        // Back in the foreground with the permission but no fix yet: a new session, no location
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Emptied so that last("New Session") below can only return the restarted session's event.
        NotificationJobsTest.Tracked.EVENTS.clear();
        launcher.restart();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject next = last("New Session");
        assertTrue(next.getBoolean("locationPermissionGranted"));
        // No location was simulated in this test, so lat is reported as 0.0.
        assertEquals(0.0, next.getDouble("lat"), 0);
        assertNotEquals(start.getString("sessionId"), next.getString("sessionId"));
        // Without a location no job work is enqueued, unlike the launch with a location in
        // NotificationJobsTest.
        assertTrue(NotificationJobsTest.Jobs.WORK.isEmpty());
    }

    @Test
    public void theSignupDateIsFetchedOnlyWhileNoneIsStored() throws Exception {
        // With no date stored, the launch fetches it, and it must equal the date verification
        // returned.
        session.setKeySigninDate(null);
        ActivityController<SplashScreenActivity> launcher = launch();
        waitFor(() -> session.getKeySigninDate() != null);
        assertEquals(auth.getSignupDate(), session.getKeySigninDate());
        background(launcher);

        // Once a date is stored, a restart and a second of idling leave it as set, so no fetch
        // replaced it.
        session.setKeySigninDate("2020-01-01T10:00:00+05:30");
        launcher.restart();
        idle(1000);
        assertEquals("2020-01-01T10:00:00+05:30", session.getKeySigninDate());
    }
}
