/*
 * Drives the posting and profile screens under Robolectric from the taps on MainActivity, against
 * the Stubs backend and its upload server, and checks the stories, uploaded files and profile data
 * that result. setUp points external storage and FileProvider's cached roots at one folder, so
 * files the test writes where the camera would are found by the app. Each test signs in a new user
 * with its own phone number and opens the main screen with every tour already marked seen. It then
 * drives the form or profile screen by handing it activity results, and polls with idleUntil until
 * uploads and saves finish. Outcomes are read back from the backend through firstOf and fetch.
 */
package com.mitalor.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitalor.R;
import com.mitalor.model.AuthResponseModel;
import com.mitalor.model.PostCategoryModel;
import com.mitalor.model.ProfileModel;
import com.mitalor.model.StoryModel;
import com.mitalor.model.UgcMedium;
import com.mitalor.network.RetrofitClient;
import com.mitalor.stubs.Stubs;
import com.mitalor.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

/**
 * Posting a story and the profiles, from the taps that start them, against the
 * backend and S3 stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PostingJobsTest {

    /**
     * One folder serves as both external storage and the public pictures folder for every test.
     */
    private static final Path STORAGE = Paths.get("target/external-storage").toAbsolutePath();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManager session = SessionManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        // On a device the public pictures folder lies in the external storage that FileProvider's
        // external-path serves; Robolectric keeps them apart, and FileProvider keeps the roots it
        // saw first for the whole run.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        // FileProvider caches its path roots in the static sCache. Clearing it makes the next
        // lookup build them again from the directories set above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Location, camera and storage permissions are granted up front for every test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void postsAStoryWithPhotosFromGalleryAndCameraToTheNeighbours() throws Exception {
        signIn("9100000001", true);
        ActivityController<MainActivity> screen = mainScreen();
        MainActivity main = screen.get();
        // Section 1 is the neighbours' feed, where the post button starts the form.
        main.<BottomNavigationView>findViewById(R.id.bottom_navigation_bar).setSelectedItemId(1);
        main.findViewById(R.id.fab_add_ugc).performClick();
        Intent post = shadowOf(main).getNextStartedActivity();
        // The main screen is paused and stopped as it would be under the form. Its post intent is
        // kept to hand back the form's result later.
        screen.pause().stop();
        UgcGenericActivity form = openForm(post);
        assertEquals("Tell your neighbours", form.<TextView>findViewById(R.id.tv_ugc_heading).getText().toString());

        form.findViewById(R.id.iv_choose_image).performClick();
        // The gallery pick answers with a temporary copy of tile.png.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(media("tile.png", "png")));
        form.findViewById(R.id.iv_take_picture).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        // The camera writes where EXTRA_OUTPUT (external_files/...) points in the external storage
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Strips the "/external_files/" prefix to get the path inside STORAGE. The file is written
        // before the result is delivered, so the form finds a photo where EXTRA_OUTPUT points.
        Files.write(STORAGE.resolve(output.getPath().substring("/external_files/".length())), bytes("tile.png"));
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        // Two attachments, one from the gallery and one from the camera.
        submit(form, 2, "A lost cat near the market");

        StoryModel story = firstOf("group-1");
        assertEquals("A lost cat near the market", story.getScript());
        assertEquals(2, story.getUgcMedia().size());
        for (UgcMedium medium : story.getUgcMedia()) {
            assertEquals("img", medium.getFileType());
            // Each photo's file is expected under the thumbnails folder of the upload server.
            assertTrue(medium.getFile(), medium.getFile().contains("/uploads.example/thumbnails/"));
            assertEquals((byte) 0xFF, fetch(medium.getFile())[0]);
        }
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(171);
        assertEquals("Upload Complete", done.extras.getString(Notification.EXTRA_TEXT));

        // Handing the form's result back and restarting the main screen is expected to show the
        // success snackbar.
        shadowOf(main).receiveResult(post, Activity.RESULT_OK, null);
        screen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.successful_ugc_posting), snackText(main));
    }

    @Test
    public void postsNewsWithAVideoFromTheGalleryAndOneRecorded() throws Exception {
        signIn("9100000002", true);
        MainActivity main = mainScreen().get();
        main.findViewById(R.id.fab_add_ugc).performClick();
        UgcGenericActivity form = openForm(shadowOf(main).getNextStartedActivity());

        Uri big = media("clip.mp4", "mp4");
        // The gallery clip is given 1920 by 1080 video metadata under its file path.
        ShadowMediaMetadataRetriever.addMetadata(big.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(big.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        form.findViewById(R.id.iv_choose_video).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(big));
        form.findViewById(R.id.iv_record_video).performClick();
        // The recorded video answers with another copy of the same clip.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(media("clip.mp4", "mp4")));
        submit(form, 2, "Flooding on the river road");

        StoryModel story = firstOf("news-1-top");
        assertEquals("Flooding on the river road", story.getScript());
        for (UgcMedium medium : story.getUgcMedia()) {
            // Each file is expected under a folder named after the story id.
            assertTrue(medium.getFile(), medium.getFile().contains("/sample-media-production/" + story.getStoryId() + "/"));
            // Transcoding cannot run here, so the big video too went up as it was
            assertArrayEquals(bytes("clip.mp4"), fetch(medium.getFile()));
        }
        assertEquals(2, story.getUgcMedia().size());
    }

    @Test
    public void theCategoriesScreenOpensTheFormAndRecordsALiveVideoFirst() throws Exception {
        signIn("9100000003", true);
        ActivityController<MainActivity> screen = mainScreen();
        MainActivity main = screen.get();
        // A long press on the post button opens the categories screen.
        main.findViewById(R.id.fab_add_ugc).performLongClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        PostCategoriesActivity categories = Robolectric.buildActivity(PostCategoriesActivity.class, chooser).setup().get();
        RecyclerView list = categories.findViewById(R.id.rv_categories);
        // The categories list is expected to show three rows.
        idleUntil(() -> list.getChildCount() == 3);

        // Row 2 is expected to start the plain form with the "Neighbourhood post" category,
        // submitted with no attachments.
        list.getChildAt(2).performClick();
        Intent plain = shadowOf(categories).getNextStartedActivity();
        assertEquals(UgcGenericActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals("Neighbourhood post", plain.<PostCategoryModel>getParcelableExtra("category").getName());
        submit(openForm(plain), 0, "Street lights out on Hall Lane");
        assertEquals("Street lights out on Hall Lane", firstOf("group-1").getScript());

        // Row 1 is expected to start video capture first. Its result then starts the form.
        list.getChildAt(1).performClick();
        Intent record = shadowOf(categories).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        shadowOf(categories).receiveResult(record, Activity.RESULT_OK, new Intent().setData(media("clip.mp4", "mp4")));
        Intent live = shadowOf(categories).getNextStartedActivity();
        UgcGenericActivity form = openForm(live);
        assertEquals("Record what is happening", form.<TextView>findViewById(R.id.tv_ugc_heading).getText().toString());
        submit(form, 1, "Live from the bridge");
        StoryModel story = firstOf("news-1-top");
        assertArrayEquals(bytes("clip.mp4"), fetch(story.getUgcMedia().get(0).getFile()));

        // The form's OK result is expected to finish the categories screen, whose result code is
        // handed on to the main screen.
        shadowOf(categories).receiveResult(live, Activity.RESULT_OK, null);
        assertTrue(categories.isFinishing());
        shadowOf(main).receiveResult(chooser, shadowOf(categories).getResultCode(), null);
        // A full stop and restart cycle lets the main screen show the success snackbar.
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.successful_ugc_posting), snackText(main));
    }

    @Test
    public void fillsTheFullProfileWithAPhoto() throws Exception {
        // A user with only a basic profile, so the full profile screen starts empty.
        signIn("9100000004", false);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        MainActivity main = mainScreen().get();
        main.findViewById(R.id.iv_user_profile).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        AddProfileActivity profile = Robolectric.buildActivity(AddProfileActivity.class, open).setup().get();

        profile.findViewById(R.id.iv_add_profile_image).performClick();
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(media("tile.png", "png")));
        profile.<EditText>findViewById(R.id.et_user_name).setText("Asha Rao");
        profile.<EditText>findViewById(R.id.et_user_age).setText("34");
        profile.findViewById(R.id.et_user_gender).performClick();
        // Item 1 of the gender dialog is expected to be stored as "Female".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        profile.<EditText>findViewById(R.id.et_user_desc).setText("Teacher and birdwatcher");
        profile.findViewById(R.id.btn_submit_profile).performClick();
        idleUntil(profile::isFinishing);

        assertTrue(session.getKeyProfileAdded());
        assertEquals("Female", session.getKeyUserData().getGender());
        assertEquals("34", session.getKeyUserData().getAge());
        String picture = session.getKeyUserData().getProfilePic();
        assertTrue(picture, picture.contains("/uploads.example/profilePics/"));
        // Waits until the upload server holds the picture under the key that starts at
        // "profilePics/".
        idleUntil(() -> Stubs.uploaded("uploads.example", picture.substring(picture.indexOf("profilePics/"))) != null);
        assertEquals((byte) 0xFF, fetch(picture)[0]);

        // Saved again with only a new bio: the photo stays
        main.findViewById(R.id.iv_user_profile).performClick();
        AddProfileActivity again = Robolectric.buildActivity(AddProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        again.<EditText>findViewById(R.id.et_user_desc).setText("Teacher, birdwatcher and cyclist");
        again.findViewById(R.id.btn_submit_profile).performClick();
        idleUntil(again::isFinishing);
        assertEquals("Teacher, birdwatcher and cyclist", session.getKeyUserData().getBio());
        assertEquals(picture, RetrofitClient.getUgcApiService().getUserProfile(session.getKeyUserId()).blockingGet().getUser().getProfilePic());

        // A photo from the camera, the screen recreated meanwhile: the new photo goes up
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers a camera activity for ACTION_IMAGE_CAPTURE, so the chooser offers a camera
        // intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        main.findViewById(R.id.iv_user_profile).performClick();
        ActivityController<AddProfileActivity> third = Robolectric.buildActivity(AddProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        third.get().findViewById(R.id.iv_add_profile_image).performClick();
        Intent chooser = shadowOf(third.get()).getNextStartedActivity();
        // The chooser's first initial intent is the camera intent, and its EXTRA_OUTPUT names the
        // file to write.
        Uri output = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(STORAGE.resolve(output.getPath().substring("/external_files/".length())), bytes("tile.png"));
        // The screen is recreated before the result arrives, so the new instance must still find
        // the camera's output file.
        third.recreate();
        shadowOf(third.get()).receiveResult(chooser, Activity.RESULT_OK, null);
        third.get().findViewById(R.id.btn_submit_profile).performClick();
        idleUntil(third.get()::isFinishing);
        String photo = session.getKeyUserData().getProfilePic();
        // The new photo is expected to replace the earlier picture.
        assertNotEquals(picture, photo);
        idleUntil(() -> Stubs.uploaded("uploads.example", photo.substring(photo.indexOf("profilePics/"))) != null);
    }

    @Test
    public void showsACreatorsProfile() throws Exception {
        AuthResponseModel creator = signIn("9100000005", false);
        ProfileModel model = new ProfileModel();
        model.setName("Ravi Kumar");
        model.setAge(41);
        model.setGender("Male");
        model.setBio("Reports from the old town");
        model.setAreaRoad("Station Road");
        model.setProfilePic("profilePics/ravi.jpg");
        // The profile is posted as the user just signed in, whose id then opens ProfileActivity.
        RetrofitClient.getUgcApiService().postProfileData(model).blockingGet();

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("userId", creator.getUser().getId())).setup().get();
        // The loader is hidden once the profile has been read.
        idleUntil(() -> profile.findViewById(R.id.loader_profile).getVisibility() == View.GONE);

        assertEquals("Ravi Kumar", profile.<TextView>findViewById(R.id.tv_profile_name).getText().toString());
        assertEquals("Reports from the old town", profile.<TextView>findViewById(R.id.tv_profile_bio).getText().toString());
        assertEquals("Station Road", profile.<TextView>findViewById(R.id.tv_profile_location).getText().toString());
    }

    /** A new user signed in with a basic profile, a full one too if asked, in district 1. */
    public static AuthResponseModel signIn(String phone, boolean fullProfile) throws Exception {
        SessionManager session = SessionManager.getInstance();
        RetrofitClient.getApiService().sendOtp(phone).blockingGet();
        AuthResponseModel auth = RetrofitClient.getApiService().verifyOtp(phone, Stubs.otpOf(phone)).blockingGet();
        session.setAuthDetails(auth.getToken(), phone, true, auth.getUser().getId(), auth.getSignupDate());
        // Stores the user returned by verifyOtp as the session's user data.
        session.setKeyUserData(auth.getUser());
        session.setKeyBasicProfileAdded();
        if (fullProfile) {
            session.setKeyProfileAdded();
        }
        // Every test here posts in district 1.
        session.setDistrictDetails(1, "Riverside", "tile.png");
        return auth;
    }

    /**
     * The main screen of a returning user, its tabs loaded.
     */
    private ActivityController<MainActivity> mainScreen() throws Exception {
        // All six tour flags are set, so no bubble covers the screen.
        session.setKeyNewsOnboardingTour();
        session.setNewsCategoriesTabsOnboardingTour();
        session.setNewsPostButtonOnboardingTour();
        session.setKeyUgcOnboardingTour();
        session.setGroupPostOnboardingTour();
        session.setProfileIconOnboardingTour();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The post button becoming visible is taken as the sign that the tabs have loaded.
        idleUntil(() -> main.get().findViewById(R.id.fab_add_ugc).getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * The post form, once it holds its story id.
     */
    private UgcGenericActivity openForm(Intent intent) throws Exception {
        UgcGenericActivity form = Robolectric.buildActivity(UgcGenericActivity.class, intent).setup().get();
        // The loading view is hidden once the form holds its story id.
        idleUntil(() -> form.findViewById(R.id.layout_ugc_loading).getVisibility() == View.GONE);
        return form;
    }

    /**
     * Waits until each of the attachments shows its upload done, then submits the text.
     */
    private void submit(UgcGenericActivity form, int attachments, String text) throws Exception {
        RecyclerView list = form.findViewById(R.id.rv_attachments);
        // Polls until no attachment row shows its upload progress and the row count equals
        // attachments. With zero attachments an empty list passes at once.
        idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.progress_upload).getVisibility() == View.VISIBLE) {
                    return false;
                }
            }
            return list.getChildCount() == attachments;
        });
        form.<EditText>findViewById(R.id.et_ugc_desc).setText(text);
        form.findViewById(R.id.btn_submit_ugc_story).performClick();
        idleUntil(form::isFinishing);
        // A successful submit finishes the form with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    private StoryModel firstOf(String query) {
        String feed = app.getString(R.string.api_base_url) + "v3/ugc/bugle/appFeed";
        // Takes the first story on page 1 of the feed, then reads that story by id to get its
        // media.
        List<StoryModel> stories = RetrofitClient.getUgcApiService().getStoriesFeed(feed, query, 80, 1).blockingGet().getStories();
        String id = stories.get(0).getStoryId();
        return RetrofitClient.getUgcApiService().getStoryById(id).blockingGet().getStory();
    }

    /**
     * A copy of a file of stubs/data/media, as a file Uri with the given extension.
     */
    private static Uri media(String name, String extension) throws Exception {
        // The temp file carries the given extension in its name.
        File file = File.createTempFile("picked", "." + extension);
        Files.write(file.toPath(), bytes(name));
        return Uri.fromFile(file);
    }

    public static byte[] bytes(String name) throws Exception {
        // The path is relative to the working directory the tests run in.
        return Files.readAllBytes(Paths.get("stubs/data/media", name));
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String snackText(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Returns null when no snackbar is shown.
        return text == null ? null : text.getText().toString();
    }

    /**
     * Idles the main looper every 50 ms for up to 600 passes, about 30 seconds, and fails with
     * "timed out" if check is still not done.
     */
    public static void idleUntil(Check check) throws Exception {
        for (int i = 0; i < 600 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", check.done());
    }

    /**
     * Unlike BooleanSupplier, done may throw checked exceptions, which idleUntil passes on.
     */
    public interface Check {
        boolean done() throws Exception;
    }
}
