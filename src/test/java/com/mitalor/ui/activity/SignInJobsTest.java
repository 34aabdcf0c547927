/*
 * Runs the start-up and sign-in paths from the same intents a real launcher tap, notification or
 * Branch link would send, and checks each screen handed on to the next. Each test opens an
 * activity, waits with await for the activity it starts, then opens that intent itself, so every
 * screen runs on its own. The backend is served by Stubs, started once for the class, and Branch's
 * session start is replaced by BranchLink. The session lives in the SessionManager singleton and
 * the session preferences file, and Mixpanel state comes from the application.
 */
package com.mitalor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.stubs.Stubs;
import com.mitalor.ui.fragment.OTPDialogFragment;
import com.mitalor.utils.SessionManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Supplier;

/**
 * Start-up and sign-in from their real starts, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInJobsTest.BranchLink.class, instrumentedPackages = "io.branch.referral")
public class SignInJobsTest {

    /**
     * Branch's answer to the link that opened the app, without Branch's server: the link's
     * referring params (or an error) reach the listener once the session has opened.
     */
    @Implements(Branch.class)
    public static class BranchLink {
        /**
         * Static and shared with SignInRulesTest, so a test sets both fields just before opening
         * the splash screen. Whatever was set last stays for later tests until it is overwritten.
         */
        static JSONObject params;
        static BranchError error;

        @Implementation
        protected boolean initSession(Branch.BranchReferralInitListener listener, Uri data, Activity activity) {
            // Posting instead of calling directly delivers the answer after initSession returns,
            // on a later main-looper idle, as a network reply would arrive. Both fields are read
            // when the posted task runs.
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitFinished(params, error));
            // Reports that the session start was accepted; the link's content reaches the app only
            // through the listener.
            return true;
        }
    }

    /**
     * Robolectric's application for this test, shared by every activity the test opens.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Singleton, so session values written by the app are visible here without passing anything
     * around.
     */
    private final SessionManager session = SessionManager.getInstance();

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Started once per class, before any test, because every sign-in and profile step calls
        // the backend.
        Stubs.start();
    }

    /**
     * Idles the main looper while the stand-in answers, until what gives something (or true).
     */
    static <T> T await(Supplier<T> what) throws InterruptedException {
        // At most 400 tries with a 50 ms sleep after each, about 20 seconds in total, which gives
        // background replies time to arrive.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            // Both null and Boolean.FALSE count as not yet, so the same helper waits for an object
            // to appear and for a condition to turn true.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        // Reached only if all 400 tries gave null or false.
        throw new AssertionError("Timed out");
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume; the idle that follows runs work the activity posted
        // while starting, such as the BranchLink answer.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent next(Activity activity, Class<?> screen) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each call to next consumes one
        // started screen.
        Intent intent = await(() -> shadowOf(activity).getNextStartedActivity());
        // Fails at once if the activity went somewhere other than the expected screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Intent launcher() {
        // The same action and category the home screen uses, so the splash screen takes its normal
        // start-up path.
        return new Intent(app, SplashScreenActivity.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * A tap on a Branch link: the link's Uri reaches the launcher activity.
     */
    private Intent branchLink(String json) throws Exception {
        // Parsed here so that malformed JSON fails the test before the splash screen opens.
        BranchLink.params = new JSONObject(json);
        BranchLink.error = null;
        // The link URI only brings the splash screen up; where it goes next depends only on the
        // params set above.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://mitalor.app.link/x1"), app, SplashScreenActivity.class);
    }

    private void assertShowsStory(UGCDetailActivity story, String script) throws InterruptedException {
        // The description view is looked up on each try until it appears, which happens once the
        // story has loaded.
        TextView description = await(() -> (TextView) story.findViewById(R.id.tv_content_description));
        assertEquals(script, description.getText().toString());
    }

    private SharedPreferences sessionPrefs() {
        // The session's preferences file read directly, to check referrer keys the app writes
        // there.
        return app.getSharedPreferences("com.mitalor.session", Context.MODE_PRIVATE);
    }

    @Test
    public void aNewUserSignsInAddsAProfilePicksADistrictAndReachesTheMainScreen() throws Exception {
        // Granted up front because the profile submit refuses to go on without location
        // permission, as the comment test in SignInRulesTest shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A signed-out start from the launcher is expected to lead to the intro.
        IntroSliderActivity intro = open(IntroSliderActivity.class,
                next(open(SplashScreenActivity.class, launcher()), IntroSliderActivity.class));
        ((EditText) intro.findViewById(R.id.et_phone_number_intro)).setText("91000 00001");
        intro.findViewById(R.id.btn_send_otp_intro).performClick();
        // The dialog is looked up by its tag until it is added; it must also be resumed before its
        // view is used.
        OTPDialogFragment dialog = await(() -> (OTPDialogFragment) intro.getSupportFragmentManager()
                .findFragmentByTag("otp_dialog"));
        await(dialog::isResumed);
        ((EditText) dialog.getView().findViewById(R.id.et_otp)).setText(Stubs.otpOf("9100000001"));
        dialog.getView().findViewById(R.id.btn_verify_otp).performClick();

        AddBasicProfileActivity profile = open(AddBasicProfileActivity.class, next(intro, AddBasicProfileActivity.class));
        // Verifying the code marks the session as verified and stores the digits-only number.
        assertTrue(session.getKeyVerifiedUser());
        assertEquals("9100000001", session.getKeyMobileNumber());
        // The Mixpanel distinct id should match the new user id, for example id 5 gives distinct
        // id "5".
        assertEquals(String.valueOf(session.getKeyUserId()), ((MyApplication) app).getMixpanel().getDistinctId());
        ((EditText) profile.findViewById(R.id.et_user_name)).setText("Ravi Kumar");
        profile.findViewById(R.id.et_user_gender).performClick();
        // Item 0 of the gender list, which the session later holds as "Male".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        profile.findViewById(R.id.btn_submit_profile).performClick();

        DistrictSelectionActivity districts = open(DistrictSelectionActivity.class,
                next(profile, DistrictSelectionActivity.class));
        assertEquals("Ravi Kumar", session.getKeyUserData().getName());
        assertEquals("Male", session.getKeyUserData().getGender());
        RecyclerView list = districts.findViewById(R.id.rv_districts);
        // Waits until the district list shows all three rows from the backend.
        await(() -> list.getChildCount() == 3);
        assertEquals("Hillcrest", ((TextView) list.getChildAt(1).findViewById(R.id.tv_district_name)).getText().toString());
        // Tapping the second row chooses the district with id 2, checked below.
        list.getChildAt(1).performClick();

        MainActivity main = open(MainActivity.class, next(districts, MainActivity.class));
        assertEquals(2, session.getKeyDistrictId());
        assertEquals("Hillcrest", ((TextView) main.findViewById(R.id.tv_selected_district)).getText().toString());
    }

    @Test
    public void aNotificationOpensItsStoryAndBackLeadsANewUserToTheIntro() throws Exception {
        // A storyId extra on the launcher intent, as a tapped notification delivers, sends even a
        // signed-out user straight to the story.
        Intent story = next(open(SplashScreenActivity.class, launcher().putExtra("storyId", "ugc-1-1")),
                UGCDetailActivity.class);
        // The splash screen marks where the story came from.
        assertTrue(story.getBooleanExtra("fromFirebaseNotification", false));

        UGCDetailActivity screen = open(UGCDetailActivity.class, story);
        assertShowsStory(screen, "Lost a brown dog near the park gate. Answers to Bruno.");
        // Signed out, the story's drum roll is hidden like its other actions
        assertEquals(View.GONE, screen.findViewById(R.id.layout_drum_roll).getVisibility());
        // Back from a story opened this way goes to the intro, not back to the splash screen.
        screen.onBackPressed();
        next(screen, IntroSliderActivity.class);
    }

    @Test
    public void aStoryLinkOpensItsStoryWithTheReferral() throws Exception {
        // A link with a storyId and the storyPage feature opens that story; the referrer and ~
        // fields are copied into the intent extras.
        Intent story = next(open(SplashScreenActivity.class, branchLink("{\"storyId\":\"ugc-1-2\","
                + "\"referrerId\":\"7\",\"referrerPhone\":\"9000000007\",\"source\":\"android\","
                + "\"~channel\":\"share\",\"~campaign\":\"SHARE STORY\",\"~feature\":\"storyPage\"}")),
                UGCDetailActivity.class);
        assertTrue(story.getBooleanExtra("fromBranchDeepLink", false));
        assertEquals("7", story.getStringExtra("referrerId"));
        assertEquals("9000000007", story.getStringExtra("referrerPhone"));
        assertEquals("share", story.getStringExtra("~channel"));
        assertEquals("storyPage", story.getStringExtra("~feature"));
        // A signed-out user's referrer is kept in the session file for later.
        assertEquals("7", sessionPrefs().getString("referrerId", null));
        // The app sets a "from" super property of "branch" on Mixpanel for link opens.
        assertEquals("branch", ((MyApplication) app).getMixpanel().getSuperProperties().getString("from"));

        assertShowsStory(open(UGCDetailActivity.class, story), "The street lights on Canal Street are out again.");
    }

    @Test
    public void anAppShareLinkGoesOnToTheIntro() throws Exception {
        // A link with no storyId, with the shareApp feature, goes on to the intro.
        Intent intro = next(open(SplashScreenActivity.class, branchLink("{\"referrerId\":\"8\","
                + "\"referrerPhone\":\"9000000008\",\"source\":\"android\",\"~channel\":\"share\","
                + "\"~feature\":\"shareApp\"}")), IntroSliderActivity.class);
        assertEquals("9000000008", sessionPrefs().getString("referrerPhone", null));
        // The intro gets a phoneNumber extra even on this path.
        assertTrue(intro.hasExtra("phoneNumber"));
    }
}
