/*
 * Drives FireBaseNotificationService with messages built the way Firebase delivers them, reads the
 * notification it posts under id 151, taps it, and starts the activity its PendingIntent sends,
 * then checks the screen and what was reported. Four shadows capture Mixpanel track calls, give
 * the fused location client the LocationManager's last location, geocode every place to Eastbank,
 * and keep enqueued job work; runJobs then hands that work to the JobIntentService it names. Each
 * test starts with the event and work lists emptied and a new user signed in. waitFor idles the
 * main looper until replies from background threads arrive.
 */
package com.mitalor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.JobIntentService;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.RemoteMessage;
import com.mitalor.R;
import com.mitalor.model.AuthResponseModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.stubs.Stubs;
import com.mitalor.ui.activity.MainActivity;
import com.mitalor.ui.activity.SplashScreenActivity;
import com.mitalor.ui.activity.UGCDetailActivity;
import com.mitalor.utils.SessionManager;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Push notifications, from the message Firebase hands the service to the screen their tap opens,
 * and the app's foreground session, against the backend stand-in. The shadows below are also
 * NotificationRulesTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NotificationJobsTest.Tracked.class, NotificationJobsTest.LastFix.class,
        NotificationJobsTest.KnownPlace.class, NotificationJobsTest.Jobs.class},
        instrumentedPackages = {"com.mixpanel.android", "com.google.android.gms.location"})
public class NotificationJobsTest {

    /**
     * What reaches Mixpanel: each event's name and properties.
     */
    @Implements(MixpanelAPI.class)
    public static class Tracked {
        static final List<Object[]> EVENTS = new CopyOnWriteArrayList<>();

        @Implementation
        protected void track(String name, JSONObject props) {
            // Each entry is {name, props}; last() reads them back by name.
            EVENTS.add(new Object[]{name, props});
        }

        static JSONObject last(String name) {
            // Scans from the newest entry backwards, so the latest of several same-named events
            // wins. Returns null when no event of that name was tracked since the list was last
            // cleared.
            for (int i = EVENTS.size() - 1; i >= 0; i--) {
                if (EVENTS.get(i)[0].equals(name)) return (JSONObject) EVENTS.get(i)[1];
            }
            return null;
        }
    }

    /**
     * The fused location client (Play services, not here) gives the LocationManager's last fix.
     */
    @Implements(FusedLocationProviderClient.class)
    public static class LastFix {
        @Implementation
        protected Task<Location> getLastLocation() {
            // Tasks.forResult gives an already completed task whose value is whatever
            // getLastKnownLocation returns for GPS; the session test sets that value with
            // simulateLocation.
            return Tasks.forResult(((LocationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
    }

    /**
     * Every place lies in the district "Eastbank".
     */
    @Implements(Geocoder.class)
    public static class KnownPlace {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults: it returns one address with only its
            // sub-admin area set, which the app reports as districtName.
            Address address = new Address(Locale.US);
            address.setSubAdminArea("Eastbank");
            return Collections.singletonList(address);
        }
    }

    /**
     * Robolectric's JobScheduler schedules enqueued work but drops it: this one keeps it, so that
     * runJobs() can run it as the system would.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Object[]> WORK = new CopyOnWriteArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            // Recorded before handing the job to the base shadow, which keeps its own scheduling
            // behaviour; runJobs removes each entry as it runs it.
            WORK.add(new Object[]{job, work});
            return super.enqueue(job, work);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // This is the instance the app reads through getInstance, so what signIn stores here is what
    // the launched screens see.
    private final SessionManager session = SessionManager.getInstance();

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Once per class, before any test signs in.
        Stubs.start();
    }

    /**
     * A signed-in user with a district, as the launcher leaves one.
     */
    @Before
    public void signIn() throws Exception {
        // Both lists are static and shared with NotificationRulesTest. They are emptied here so
        // Tracked.last and runJobs cannot pick up an earlier test's entries.
        Tracked.EVENTS.clear();
        Jobs.WORK.clear();
        // A random number from 9100000000 to 9199999998, so each test signs in with a new phone.
        // NotificationRulesTest draws from 9200000000 upwards, so the two classes never pick the
        // same number.
        String phone = String.valueOf(9100000000L + (long) (Math.random() * 99999999));
        RetrofitClient.getApiService().sendOtp(phone).blockingGet();
        AuthResponseModel auth = RetrofitClient.getApiService().verifyOtp(phone, Stubs.otpOf(phone)).blockingGet();
        session.setAuthDetails(auth.getToken(), phone, true, auth.getUser().getId(), auth.getSignupDate());
        // The profile flag and district (id 1, Riverside) are what a signed-in user has after the
        // launcher. The session test's New Session reports Eastbank instead, taken from the
        // geocoded location.
        session.setKeyBasicProfileAdded();
        session.setDistrictDetails(1, "Riverside", null);
    }

    /**
     * Hands the service a message as Firebase delivers it; the notification it posts, or null.
     */
    static Notification receive(String... keysAndValues) {
        Bundle message = new Bundle();
        // Arguments are key, value pairs, and an odd count throws on the missing value. With no
        // arguments the bundle is empty.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each message gets a new service instance, created through its lifecycle before
        // onMessageReceived is called.
        Robolectric.buildService(FireBaseNotificationService.class).create().get()
                .onMessageReceived(new RemoteMessage(message));
        // Looks up id 151 only, and returns null when nothing is posted under it. An earlier
        // notification under 151 is still returned, which is why NotificationRulesTest cancels all
        // notifications before expecting null.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(151);
    }

    /**
     * Taps the notification and starts the screen it sends.
     */
    private Activity tap(Notification notification) throws Exception {
        // Sending the PendingIntent only records the start in the application's shadow.
        // getNextStartedActivity takes that intent off the queue, and the activity is built from
        // its component class and run through setup() (create, start, resume) with it.
        notification.contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // At most 400 rounds of idling the main looper and sleeping 50 ms, about 20 seconds, so
        // work finished on background threads can post back. The final idle and assert fail the
        // test if the condition never holds.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private boolean recorded(String kind, String field, String value) {
        // BooleanSupplier cannot throw checked exceptions, so a failure reading Stubs.recorded is
        // rethrown unchecked.
        try {
            for (Map<String, String> record : Stubs.recorded(kind)) {
                // Calling equals on the expected value also handles a record without the field,
                // whose get returns null.
                if (value.equals(record.get(field))) return true;
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void assertShowsTheFeed(Activity screen) throws Exception {
        assertTrue(screen instanceof MainActivity);
        // The bottom navigation menu reaching three items is taken as the sign that the feed
        // screen is ready.
        waitFor(() -> ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation_bar)).getMenu().size() == 3);
    }

    private void assertShowsTheStory(Activity screen, String text) throws Exception {
        assertTrue(screen instanceof UGCDetailActivity);
        waitFor(() -> {
            TextView script = screen.findViewById(R.id.tv_content_description);
            // The view may not exist yet while the screen loads, so null is checked before the
            // text, which must match the story's content exactly.
            return script != null && script.getText().toString().equals(text);
        });
    }

    @Test
    public void mixpanelFeedMessageOpensTheFeed() throws Exception {
        // The keys mp_message and feed make this a Mixpanel feed message, and the message text
        // becomes the notification's content text.
        Notification notification = receive("mp_message", "Fresh news from Riverside", "feed", "true");
        assertEquals("Fresh news from Riverside", shadowOf(notification).getContentText());

        assertShowsTheFeed(tap(notification));
        // Read after the screen has started; the open event carries the original mp_message.
        assertEquals("Fresh news from Riverside", Tracked.last("Mixpanel Feed Notification Open").getString("mp_message"));
    }

    @Test
    public void mixpanelStoryMessageOpensTheStory() throws Exception {
        Notification notification = receive("mp_message", "A dog is lost", "storyId", "ugc-1-1");
        assertEquals("A dog is lost", shadowOf(notification).getContentText());

        assertShowsTheStory(tap(notification), "Lost a brown dog near the park gate. Answers to Bruno.");
        JSONObject open = Tracked.last("Mixpanel Story Notification Open");
        assertEquals("ugc-1-1", open.getString("storyId"));
        assertEquals("A dog is lost", open.getString("mp_message"));
    }

    @Test
    public void atlasFeedMessageOpensTheFeedAndReportsReceivedAndOpened() throws Exception {
        // atlasMessage with target feed. The title becomes the notification title, and the trigger
        // comes back in the open event's notificationTrigger.
        Notification notification = receive("atlasMessage", "true", "notificationId", "atlas-feed-1",
                "notificationTarget", "feed", "notificationTitle", "Today in Riverside",
                "notificationText", "Five new stories", "notificationTrigger", "daily");
        assertEquals("Today in Riverside", shadowOf(notification).getContentTitle());
        // The receipt reaches the backend off the main thread, so Stubs' notificationsReceived
        // records are polled for this id.
        waitFor(() -> recorded("notificationsReceived", "notificationId", "atlas-feed-1"));

        assertShowsTheFeed(tap(notification));
        // Opening is reported separately after the tap, under notificationsOpened with the same
        // id.
        waitFor(() -> recorded("notificationsOpened", "notificationId", "atlas-feed-1"));
        assertEquals("daily", Tracked.last("Atlas Feed Notification Open").getString("notificationTrigger"));
    }

    @Test
    public void atlasStoryMessageOpensTheStoryAndReportsReceivedAndOpened() throws Exception {
        // Target storyDetail sends the tap to UGCDetailActivity for ugc-1-2.
        Notification notification = receive("atlasMessage", "true", "notificationId", "atlas-story-1",
                "notificationTarget", "storyDetail", "storyId", "ugc-1-2", "notificationTitle", "Near you",
                "notificationText", "Street lights out", "notificationTrigger", "newStory");
        assertEquals("Street lights out", shadowOf(notification).getContentText());
        waitFor(() -> recorded("notificationsReceived", "notificationId", "atlas-story-1"));

        assertShowsTheStory(tap(notification), "The street lights on Canal Street are out again.");
        waitFor(() -> recorded("notificationsOpened", "notificationId", "atlas-story-1"));
        assertEquals("ugc-1-2", Tracked.last("Atlas Story Notification Open").getString("storyId"));
    }

    @Test
    public void plainMessageOpensTheApp() throws Exception {
        // Only the gcm.n.* keys, with no Mixpanel or Atlas data keys; the title and body become
        // the notification's.
        Notification notification = receive("gcm.n.e", "1", "gcm.n.title", "Local news", "gcm.n.body", "Hello");
        assertEquals("Local news", shadowOf(notification).getContentTitle());
        assertEquals("Hello", shadowOf(notification).getContentText());

        // A plain message opens the splash screen, which then starts MainActivity for this
        // signed-in user.
        assertTrue(tap(notification) instanceof SplashScreenActivity);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTokenIsPosted() throws Exception {
        // onNewToken is called directly on a created service. The token is posted asynchronously,
        // so the pushTokens record is polled.
        Robolectric.buildService(FireBaseNotificationService.class).create().get().onNewToken("token-2");
        waitFor(() -> recorded("pushTokens", "firebaseRegToken", "token-2"));
    }

    /**
     * Runs the enqueued work in the service the job names, as JobIntentService's job would.
     */
    static void runJobs() throws Exception {
        // onHandleWork is a protected member of JobIntentService, so it is looked up there and
        // made accessible; invoking it runs the concrete service's override.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // Jobs.WORK is copy-on-write, so the loop walks a snapshot: removing the current entry
        // does not disturb it, and work enqueued while running waits for the next call.
        for (Object[] work : Jobs.WORK) {
            Jobs.WORK.remove(work);
            // The JobInfo names the service component. Its class is loaded and built new for each
            // item, and onHandleWork receives the item's intent.
            Class<? extends JobIntentService> service = Class.forName(((JobInfo) work[0]).getService()
                    .getClassName()).asSubclass(JobIntentService.class);
            handle.invoke(Robolectric.buildService(service).create().get(), ((JobWorkItem) work[1]).getIntent());
        }
    }

    @Test
    public void sessionStartsWithTheDistrictOfTheFixAndEndsInTheBackground() throws Exception {
        // Permission and a GPS location at 26.85, 80.95 are in place before launch, so the fused
        // client shadow returns this location and the geocoder shadow maps it to Eastbank.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.85);
        fix.setLongitude(80.95);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Clearing the stored signup date makes the launch fetch it again, which the second wait
        // below observes.
        session.setKeySigninDate(null);

        ActivityController<SplashScreenActivity> launcher = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The launch enqueues job work that the scheduler shadow keeps but does not run. Running
        // it here is what posts the location with district Eastbank.
        runJobs();
        waitFor(() -> recorded("locations", "districtName", "Eastbank"));
        waitFor(() -> session.getKeySigninDate() != null);
        JSONObject start = Tracked.last("New Session");
        assertEquals("Eastbank", start.getString("districtName"));
        assertEquals(26.85, start.getDouble("lat"), 0);
        // The session id is a 40-character string.
        assertEquals(40, start.getString("sessionId").length());
        // No Play services here: the token cannot be had, and that is logged
        assertTrue(ShadowLog.getLogsForTag("AppLifecycleObserver").stream()
                .anyMatch(log -> log.msg.equals("getInstanceId failed")));

        // Pausing and stopping the only activity puts the app in the background.
        launcher.pause().stop();
        // Advancing the main looper by a second lets work posted with a delay after stop run
        // before End Session is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // End Session carries the same id as the New Session it closes.
        assertEquals(start.getString("sessionId"), Tracked.last("End Session").getString("sessionId"));
    }
}
