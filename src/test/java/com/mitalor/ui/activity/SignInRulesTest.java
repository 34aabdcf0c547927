/*
 * Checks the single rules of start-up and sign-in one by one: the input checks, resend timing,
 * reading the code from the SMS, surviving a rotation, and where the splash screen, sign-in and
 * basic profile send users in different session states. Tests drive the UI with the await and open
 * helpers from SignInJobsTest, and some set the session or sign in through the API directly, so
 * only the step under test goes through the screens. The SessionManager singleton, the session
 * preferences file and the server behind Stubs are shared by all tests. One test borrows the
 * BranchLink shadow for link handling.
 */
package com.mitalor.ui.activity;

import static com.mitalor.ui.activity.SignInJobsTest.await;
import static com.mitalor.ui.activity.SignInJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.model.AuthResponseModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.stubs.Stubs;
import com.mitalor.ui.fragment.OTPDialogFragment;
import com.mitalor.utils.ReactDatabaseSupplier;
import com.mitalor.utils.SessionManager;

import io.branch.referral.BranchError;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The rules and branches of start-up and sign-in: the phone and code checks, resend, the code
 * from the SMS, where the launcher, the sign-in and the basic profile send each user.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

    /**
     * Robolectric's application, used to start activities and to reach preferences and the
     * database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The session singleton the app writes during sign-in.
     */
    private final SessionManager session = SessionManager.getInstance();

    @BeforeClass
    public static void startStandIns() throws Exception {
        // The backend must be running before any test signs in or requests a code.
        Stubs.start();
    }

    /**
     * The next screen the activity started, past the permission requests.
     */
    private Intent next(Activity activity, Class<?> screen) throws InterruptedException {
        // A permission request is recorded as a started intent with no component; such intents are
        // skipped, and because getNextStartedActivity consumes them, the next try sees the screen
        // that follows.
        Intent intent = await(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Returning null makes await try again, both when nothing has started yet and when a
            // permission request was skipped.
            return started == null || started.getComponent() != null ? started : null;
        });
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Intent launch() throws InterruptedException {
        // A plain intent without the launcher action; the routing tests below only check where the
        // splash screen sends each session state.
        Activity splash = open(SplashScreenActivity.class, new Intent(app, SplashScreenActivity.class));
        // Returns the first started intent unchecked, so each caller asserts the screen itself.
        return await(() -> shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Enters the phone on the intro and taps Send OTP; the code dialog once it shows.
     */
    private OTPDialogFragment requestCode(IntroSliderActivity intro, String phone) throws InterruptedException {
        ((EditText) intro.findViewById(R.id.et_phone_number_intro)).setText(phone);
        // Send OTP starts the request and shows the code dialog when a valid number is entered.
        intro.findViewById(R.id.btn_send_otp_intro).performClick();
        OTPDialogFragment dialog = await(() -> (OTPDialogFragment) intro.getSupportFragmentManager()
                .findFragmentByTag("otp_dialog"));
        // Waiting for resume keeps later lookups in the dialog's view from running too early.
        await(dialog::isResumed);
        return dialog;
    }

    private void verify(OTPDialogFragment dialog, String code) {
        codeField(dialog).setText(code);
        // The code is checked only when Verify is tapped, not as it is typed.
        dialog.getView().findViewById(R.id.btn_verify_otp).performClick();
    }

    private EditText codeField(OTPDialogFragment dialog) {
        return dialog.getView().findViewById(R.id.et_otp);
    }

    private void signInByApi(String phone) throws Exception {
        // The server must issue a code before it accepts one, so sendOtp comes first.
        RetrofitClient.getApiService().sendOtp(phone).blockingGet();
        AuthResponseModel auth = RetrofitClient.getApiService().verifyOtp(phone, Stubs.otpOf(phone)).blockingGet();
        // Writes the same verified session the UI sign-in would, so tests can start from a
        // signed-in user.
        session.setAuthDetails(auth.getToken(), phone, true, auth.getUser().getId(), auth.getSignupDate());
    }

    private void fillBasicProfile(AddBasicProfileActivity profile) {
        ((EditText) profile.findViewById(R.id.et_user_name)).setText("Meera");
        profile.findViewById(R.id.et_user_gender).performClick();
        // Item 1 of the gender list, which the session later holds as "Female".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    }

    @Test
    public void aNineDigitPhoneAFiveDigitCodeAndAWrongCodeAreRefused() throws Exception {
        IntroSliderActivity intro = open(IntroSliderActivity.class, new Intent(app, IntroSliderActivity.class));
        EditText phone = intro.findViewById(R.id.et_phone_number_intro);
        // Nine digits, one short of a mobile number.
        phone.setText("910000002");
        intro.findViewById(R.id.btn_send_otp_intro).performClick();
        // The field shows an error and no dialog is added, so no code was requested.
        assertEquals("Enter a valid mobile", String.valueOf(phone.getError()));
        assertNull(intro.getSupportFragmentManager().findFragmentByTag("otp_dialog"));

        OTPDialogFragment dialog = requestCode(intro, "9100000002");
        // Five digits is refused locally before any call to the server.
        verify(dialog, "12345");
        assertEquals("Enter a valid OTP", String.valueOf(codeField(dialog).getError()));
        // The dialog stays open so the user can correct the code.
        assertTrue(dialog.isResumed());

        // Picks a code that must be wrong: if the real code is 111111, 222222 is sent, otherwise
        // 111111.
        verify(dialog, Stubs.otpOf("9100000002").equals("111111") ? "222222" : "111111");
        // A wrong code is reported by a snackbar; the user stays unverified and no screen is
        // started.
        TextView snack = await(() -> (TextView) intro.findViewById(R.id.snackbar_text));
        assertEquals(intro.getString(R.string.wrong_OTP_entered), snack.getText().toString());
        assertFalse(session.getKeyVerifiedUser());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void resendIsOfferedAfterTheCountdownAndItsCodeSignsIn() throws Exception {
        IntroSliderActivity intro = open(IntroSliderActivity.class, new Intent(app, IntroSliderActivity.class));
        OTPDialogFragment dialog = requestCode(intro, "9100000003");
        TextView resend = dialog.getView().findViewById(R.id.tv_otp_resend);
        String first = Stubs.otpOf("9100000003");
        // The clock is moved forward without real waiting; at 30 seconds resend is still off, and
        // by 31 seconds it is on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(resend.isEnabled());

        resend.performClick();
        // Tapping resend turns it off again right away.
        assertFalse(resend.isEnabled());
        // Waits until the server holds a code other than the first one, so the code sent below is
        // the resent one.
        String second = await(() -> first.equals(otpOf("9100000003")) ? null : otpOf("9100000003"));
        verify(dialog, second);
        // The resent code signs in as the first one would.
        next(intro, AddBasicProfileActivity.class);
        assertTrue(session.getKeyVerifiedUser());
    }

    /**
     * Wraps Stubs.otpOf, which may throw checked exceptions, so it can be used inside the await
     * Supplier lambda.
     */
    private static String otpOf(String phone) {
        try {
            return Stubs.otpOf(phone);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void theCodeInTheSmsIsFilledInAndVerified() throws Exception {
        IntroSliderActivity intro = open(IntroSliderActivity.class, new Intent(app, IntroSliderActivity.class));
        OTPDialogFragment dialog = requestCode(intro, "9100000004");
        String code = Stubs.otpOf("9100000004");
        EditText field = codeField(dialog);
        // A successful SMS Retriever broadcast whose message starts with "<#>" and holds the code;
        // the dialog is expected to fill the field and verify without a tap.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> " + code + " is your code. FA+9qCX9VSu"));
        next(intro, AddBasicProfileActivity.class);
        // The field holds exactly the code taken from the message.
        assertEquals(code, field.getText().toString());
        assertEquals("9100000004", session.getKeyMobileNumber());
    }

    @Test
    public void theCodeDialogOutlivesARotation() throws Exception {
        ActivityController<IntroSliderActivity> controller = Robolectric.buildActivity(IntroSliderActivity.class).setup();
        requestCode(controller.get(), "9100000005");
        // recreate destroys and rebuilds the activity as a rotation does; the dialog must be
        // restored by the fragment manager under the same tag.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        OTPDialogFragment dialog = (OTPDialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("otp_dialog");
        assertTrue(dialog.isResumed());
    }

    @Test
    public void theOlderAppsPhoneNumberIsPassedOnAndSignedInOpensAreCounted() throws Exception {
        // A phone number left in the older app's local storage table, a key-value row in the React
        // database.
        ContentValues stored = new ContentValues();
        stored.put("key", "user_phone_no");
        stored.put("value", "+919812345678");
        ReactDatabaseSupplier.getInstance(app).getWritableDatabase().insert("catalystLocalStorage", null, stored);
        Intent intro = launch();
        assertEquals(IntroSliderActivity.class.getName(), intro.getComponent().getClassName());
        // The stored "+919812345678" reaches the intro with its +91 prefix dropped, as
        // "9812345678".
        assertEquals("9812345678", intro.getStringExtra("phoneNumber"));
        // Launches while signed out are not counted.
        assertEquals(0, session.getAppOpenCount());

        stored.put("value", "9898989898");
        // replace overwrites the row with the same key, so the next launches read "9898989898",
        // which is passed on unchanged.
        ReactDatabaseSupplier.getInstance(app).getWritableDatabase().replace("catalystLocalStorage", null, stored);
        // From here each launch moves one step along the routing: verified without a profile goes
        // to the basic profile, with a profile to the districts, and with a district to the main
        // screen.
        session.setAuthDetails("token-1", "9100000006", true, 6, "2024-05-01T10:00:00+05:30");
        Intent profile = launch();
        assertEquals(AddBasicProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("9898989898", profile.getStringExtra("phoneNumber"));
        session.setKeyProfileAdded();
        Intent districts = launch();
        assertEquals(DistrictSelectionActivity.class.getName(), districts.getComponent().getClassName());
        assertEquals("9898989898", districts.getStringExtra("phoneNumber"));
        // The two signed-in launches so far add up to 2.
        assertEquals(2, session.getAppOpenCount());
        session.setDistrictDetails(7, "Lucknow", "lucknow.png");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aReturningUserWithAProfileGoesOnToTheDistrictsAfterSignIn() throws Exception {
        signInByApi("9100000007");
        // Saves a profile on the server for this user.
        RetrofitClient.getUgcApiService().postBasicProfile("Meera", "Female", 26.85, 80.95, "Park Road").blockingGet();
        // Clearing the session file makes the device forget the sign-in while the server keeps the
        // profile.
        app.getSharedPreferences("com.mitalor.session", Context.MODE_PRIVATE).edit().clear().commit();

        IntroSliderActivity intro = open(IntroSliderActivity.class,
                new Intent(app, IntroSliderActivity.class).putExtra("phoneNumber", "9100000007"));
        // Signing in again through the UI is expected to fetch the saved profile.
        verify(requestCode(intro, "9100000007"), Stubs.otpOf("9100000007"));
        // With a profile already on the server the user skips the profile screen and goes to the
        // districts.
        Intent districts = next(intro, DistrictSelectionActivity.class);
        assertEquals("9100000007", districts.getStringExtra("phoneNumber"));
        assertTrue(session.getKeyBasicProfileAdded());
        // The session is filled from the server's profile, down to the area road.
        assertEquals("Park Road", session.getKeyUserData().getAreaRoad());
    }

    @Test
    public void aCommentWaitingForTheBasicProfileIsPostedOnceTheProfileIsSaved() throws Exception {
        signInByApi("9100000008");
        // The extras a comment waiting for a profile is expected to carry: the story, the comment
        // text and the fromComment flag.
        Intent fromComment = new Intent(app, AddBasicProfileActivity.class).putExtra("storyId", "ugc-1-3")
                .putExtra("fromUgc", "Seen near the canal").putExtra("fromComment", true);
        AddBasicProfileActivity profile = open(AddBasicProfileActivity.class, fromComment);
        // An empty submit shows an error on the name field and goes no further.
        profile.findViewById(R.id.btn_submit_profile).performClick();
        assertNotNull(((android.support.design.widget.TextInputLayout) profile.findViewById(R.id.til_user_name)).getError());
        fillBasicProfile(profile);
        profile.findViewById(R.id.btn_submit_profile).performClick();
        TextView snack = await(() -> (TextView) profile.findViewById(R.id.snackbar_text));
        // Without location permission the submit stops with a snackbar and a request for fine
        // location, and no profile is saved.
        assertEquals(profile.getString(R.string.location_mandatory), snack.getText().toString());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(session.getKeyBasicProfileAdded());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once permission is granted the same submit saves the profile and returns to the story.
        profile.findViewById(R.id.btn_submit_profile).performClick();
        Intent story = next(profile, UGCDetailActivity.class);
        assertEquals("ugc-1-3", story.getStringExtra("storyId"));
        assertTrue(story.getBooleanExtra("fromComment", false));
        assertEquals("Female", session.getKeyUserData().getGender());
        // The waiting comment was posted to the story, so the server now returns it as the story's
        // first comment.
        assertEquals("Seen near the canal", RetrofitClient.getUgcApiService().getStoryById("ugc-1-3").blockingGet()
                .getComments().get(0).getComment());
    }

    /**
     * The Branch shadow is applied for this test only.
     */
    @Test
    @Config(shadows = SignInJobsTest.BranchLink.class, instrumentedPackages = "io.branch.referral")
    public void aSignedInUsersLinkKeepsTheirReferrerAndFailedOrPlainLinksGoOnToRouting() throws Exception {
        // A signed-in user with a profile and a district, so routing without a story ends on the
        // main screen.
        session.setAuthDetails("token-1", "9100000009", true, 9, "2024-05-01T10:00:00+05:30");
        session.setKeyBasicProfileAdded();
        session.setDistrictDetails(1, "Riverside", null);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mitalor.app.link/x2"), app,
                SplashScreenActivity.class);
        SignInJobsTest.BranchLink.params = new JSONObject("{\"storyId\":\"ugc-1-4\",\"referrerId\":\"7\","
                + "\"~feature\":\"storyPage\"}");
        SignInJobsTest.BranchLink.error = null;
        Intent story = next(open(SplashScreenActivity.class, link), UGCDetailActivity.class);
        assertEquals("ugc-1-4", story.getStringExtra("storyId"));
        // Nothing is written to the session file for a user who is already signed in.
        assertNull(app.getSharedPreferences("com.mitalor.session", Context.MODE_PRIVATE).getString("referrerId", null));
        // Nor is the "from" super property set on Mixpanel.
        assertFalse(((MyApplication) app).getMixpanel().getSuperProperties().has("from"));

        // A story link without a feature opens its story too
        SignInJobsTest.BranchLink.params = new JSONObject("{\"storyId\":\"ugc-1-4\"}");
        // A storyId alone opens its story.
        assertEquals("ugc-1-4", next(open(SplashScreenActivity.class, link), UGCDetailActivity.class).getStringExtra("storyId"));
        SignInJobsTest.BranchLink.params = new JSONObject("{\"~feature\":\"profile\"}");
        // A feature other than storyPage with no storyId goes on to the usual routing, here the
        // main screen.
        next(open(SplashScreenActivity.class, link), MainActivity.class);
        SignInJobsTest.BranchLink.params = null;
        // A Branch error with no params also goes on to the usual routing.
        SignInJobsTest.BranchLink.error = new BranchError("Trouble reaching Branch", BranchError.ERR_BRANCH_NO_CONNECTIVITY);
        next(open(SplashScreenActivity.class, link), MainActivity.class);
    }
}
