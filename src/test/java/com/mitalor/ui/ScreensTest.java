package com.mitalor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.PostCategoryModel;
import com.mitalor.model.StoryModel;
import com.mitalor.ui.activity.AddBasicProfileActivity;
import com.mitalor.ui.activity.AddProfileActivity;
import com.mitalor.ui.activity.CommentsActivity;
import com.mitalor.ui.activity.DistrictSelectionActivity;
import com.mitalor.ui.activity.DrumRollContactChooserActivity;
import com.mitalor.ui.activity.IntroSliderActivity;
import com.mitalor.ui.activity.MainActivity;
import com.mitalor.ui.activity.MediaViewerActivity;
import com.mitalor.ui.activity.PostCategoriesActivity;
import com.mitalor.ui.activity.ProfileActivity;
import com.mitalor.ui.activity.SplashScreenActivity;
import com.mitalor.ui.activity.UGCDetailActivity;
import com.mitalor.ui.activity.UgcGenericActivity;
import com.mitalor.ui.activity.VideoPlayerActivity;
import com.mitalor.ui.activity.WebviewActivity;
import com.mitalor.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen of the manifest comes up from the intent its real caller sends, with its layout.
 * The launcher's routes are followed from SplashScreenActivity itself. No backend runs here, so
 * the screens' requests fail and they show their error state.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManager session = SessionManager.getInstance();

    private static final String UGC_STORY = "{\"storyId\":\"story-1\",\"isUgc\":true,\"title\":\"Rain\","
            + "\"ugcMedia\":[{\"fileType\":\"img\",\"file\":\"http://localhost/a.jpg\"},"
            + "{\"fileType\":\"video\",\"file\":\"http://localhost/b.mp4\",\"thumbnail\":\"http://localhost/b.jpg\"}]}";

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent intent(Class<?> screen) {
        return new Intent(app, screen);
    }

    /**
     * The screen stays open and shows the view.
     */
    private void assertShows(Activity activity, int viewId) {
        assertNotNull(activity.findViewById(viewId));
        assertFalse(activity.isFinishing());
    }

    /**
     * Starts the launcher and returns the intent it sent on; the splash itself finishes.
     */
    private Intent launch(Intent launcher) {
        Activity splash = open(SplashScreenActivity.class, launcher);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private Intent launcher() {
        return intent(SplashScreenActivity.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private void signIn() {
        session.setAuthDetails("token-1", "9876543210", true, 42, "2019-01-05T10:00:00+05:30");
    }

    @Test
    public void aNewUserGoesFromTheLauncherToTheIntro() {
        Intent next = launch(launcher());
        assertEquals(IntroSliderActivity.class.getName(), next.getComponent().getClassName());
        assertShows(open(IntroSliderActivity.class, next), R.id.btn_send_otp_intro);
    }

    @Test
    public void aSignedInUserWithoutProfileGetsTheBasicProfile() {
        signIn();
        Intent next = launch(launcher());
        assertEquals(AddBasicProfileActivity.class.getName(), next.getComponent().getClassName());
        assertShows(open(AddBasicProfileActivity.class, next), R.id.et_user_name);
    }

    @Test
    public void aUserWithProfileButNoDistrictChoosesOne() {
        signIn();
        session.setKeyBasicProfileAdded();
        Intent next = launch(launcher());
        assertEquals(DistrictSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertShows(open(DistrictSelectionActivity.class, next), R.id.rv_districts);
    }

    @Test
    public void aUserWithADistrictGetsTheMainScreen() {
        signIn();
        session.setKeyBasicProfileAdded();
        session.setDistrictDetails(7, "Lucknow", "lucknow.png");
        Intent next = launch(launcher());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertShows(open(MainActivity.class, next), R.id.tv_selected_district);
    }

    @Test
    public void aNotificationOpensItsStory() {
        Intent next = launch(launcher().putExtra("storyId", "story-1"));
        assertEquals(UGCDetailActivity.class.getName(), next.getComponent().getClassName());
        assertShows(open(UGCDetailActivity.class, next), R.id.layout_story_container);
    }

    @Test
    public void theFeedOpensCommentsForAResult() {
        signIn();
        Intent comments = intent(CommentsActivity.class).putExtra("storyId", "story-1").putExtra("position", 3);
        CommentsActivity activity = open(CommentsActivity.class, comments);
        assertShows(activity, R.id.rv_comments);

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void theDrumRollDialogOpensTheContactChooser() {
        assertShows(open(DrumRollContactChooserActivity.class,
                intent(DrumRollContactChooserActivity.class).putExtra("storyId", "story-1")), R.id.rv_contacts);
    }

    @Test
    public void aStoryCardOpensTheMediaViewer() {
        StoryModel story = new Gson().fromJson(UGC_STORY, StoryModel.class);
        assertShows(open(MediaViewerActivity.class, intent(MediaViewerActivity.class)
                .putExtra("storyModel", story).putExtra("position", 1)), R.id.viewPager);
    }

    @Test
    public void theVideoPlayerOpensOnAVideo() {
        Intent player = intent(VideoPlayerActivity.class).putExtra("videoURL", "http://localhost/v.mp4")
                .putExtra("storyId", "story-1").putExtra("storyTitle", "Rain");
        assertShows(open(VideoPlayerActivity.class, player), R.id.video_player);
    }

    @Test
    public void postingStartsWithTheCategories() {
        signIn();
        session.setDistrictDetails(7, "Lucknow", "lucknow.png");
        assertShows(open(PostCategoriesActivity.class, intent(PostCategoriesActivity.class)), R.id.rv_categories);
    }

    @Test
    public void thePostButtonOpensThePostForm() {
        signIn();
        PostCategoryModel category = new PostCategoryModel();
        category.setName("News");
        category.setHeadingText("What happened?");
        assertShows(open(UgcGenericActivity.class, intent(UgcGenericActivity.class)
                .putExtra("category", category)), R.id.et_ugc_desc);
    }

    @Test
    public void theProfileIconOpensTheFullProfile() {
        signIn();
        assertShows(open(AddProfileActivity.class, intent(AddProfileActivity.class)), R.id.et_user_age);
    }

    @Test
    public void aCreatorPictureOpensTheirProfile() {
        assertShows(open(ProfileActivity.class, intent(ProfileActivity.class).putExtra("userId", 42)),
                R.id.tv_profile_name);
    }

    @Test
    public void aWebFormOpensInTheWebView() {
        assertShows(open(WebviewActivity.class, intent(WebviewActivity.class)
                .putExtra("webUrl", StringConstants.JOT_FORM_FEEDBACK)), R.id.webView_jot_form);
    }
}
