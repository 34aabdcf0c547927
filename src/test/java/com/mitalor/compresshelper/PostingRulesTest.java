/*
 * Drives FileCompressionHandler, the post form UgcGenericActivity and AddProfileActivity under
 * Robolectric after Stubs.start, then reads the results back through Stubs.uploaded and the feed
 * API. Each test signs in with its own phone number through PostingJobsTest.signIn and waits on
 * background work with idleUntil instead of fixed sleeps. Media comes from copy, which writes a
 * sample's bytes to a new temp file whose extension may differ from its content; the gif and webp
 * cases rely on that. Listener serves as the handler's context and as both of its listeners,
 * recording the indexes that start compression and that finish uploading.
 */
package com.mitalor.compresshelper;

import static com.mitalor.ui.activity.PostingJobsTest.bytes;
import static com.mitalor.ui.activity.PostingJobsTest.idleUntil;
import static com.mitalor.ui.activity.PostingJobsTest.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitalor.R;
import com.mitalor.awshelper.UploadStatusListener;
import com.mitalor.model.CompressionModel;
import com.mitalor.model.PostCategoryModel;
import com.mitalor.model.StoryModel;
import com.mitalor.model.UgcPostModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.stubs.Stubs;
import com.mitalor.ui.activity.AddProfileActivity;
import com.mitalor.ui.activity.UgcGenericActivity;
import com.mitalor.utils.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The rules posting rests on: where each upload goes and what is compressed first, the count of
 * uploads that holds a submit back, the refusals, the profile form's checks and the profile asked
 * for before a first post.
 */
@RunWith(RobolectricTestRunner.class)
public class PostingRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManager session = SessionManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        // Every test starts with location, camera and external storage already granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void eachFileGoesToItsBucketAndKeyAndOnlyPicturesAndBigVideosAreCompressed() throws Exception {
        // Listener is both the context handed to FileCompressionHandler and the recorder of its
        // started and succeeded indexes.
        Listener listener = new Listener(app);
        FileCompressionHandler handler = new FileCompressionHandler(listener);
        String big = copy("clip.mp4", "mp4");
        // Only this path gets 1280x720 metadata, so it is the big video; b.mp4 has none and is the
        // small one.
        ShadowMediaMetadataRetriever.addMetadata(big, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(big, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");

        // The arguments are the file, the index reported back to the listener, the news flag and
        // the story id; index 3 is the only news upload, filed under story-2.
        handler.startCompression(new CompressionModel("big.mp4", big, "mp4"), 0, false, "story-1");
        handler.startCompression(new CompressionModel("a.png", copy("tile.png", "png"), "png"), 1, false, "story-1");
        handler.startCompression(new CompressionModel("b.mp4", copy("clip.mp4", "mp4"), "mp4"), 2, false, "story-1");
        handler.startCompression(new CompressionModel("c.png", copy("tile.png", "png"), "png"), 3, true, "story-2");
        // The gif is refused at once with a toast and never reaches the listener, so only four of
        // the five files succeed.
        handler.startCompression(new CompressionModel("d.gif", copy("tile.png", "gif"), "gif"), 4, false, "story-1");
        assertEquals("Invalid file type", ShadowToast.getTextOfLatestToast());
        // Polls until indexes 0 to 3 have all reported an upload success.
        idleUntil(() -> listener.succeeded.size() == 4);

        // A picture goes up as a smaller JPEG, under thumbnails/ or, for news, under the story id
        assertEquals((byte) 0xFF, Stubs.uploaded("uploads.example", "thumbnails/a.png")[0]);
        // Only the first byte is checked: a JPEG begins with 0xFF and a PNG does not, so this
        // shows the picture was re-encoded.
        assertEquals((byte) 0xFF, Stubs.uploaded("sample-media-production", "story-2/c.png")[0]);
        // The news copy must not also land in the general bucket under the same key.
        assertNull(Stubs.uploaded("uploads.example", "story-2/c.png"));
        // A small video goes up as it is; a big one too when it cannot be transcoded, under its own key
        assertArrayEquals(bytes("clip.mp4"), Stubs.uploaded("uploads.example", "videos/b.mp4"));
        assertArrayEquals(bytes("clip.mp4"), Stubs.uploaded("uploads.example", "videos/big.mp4"));
        // Compared as a set so the order in which jobs start does not matter; 2 is absent because
        // the small video skips compression.
        assertEquals(Set.of(0, 1, 3), new HashSet<>(listener.started));
        assertFalse(listener.succeeded.contains(4));
    }

    @Test
    public void aSubmitWaitsForTheUploadsAndNeedsAText() throws Exception {
        // The second argument is true here and false in the profile tests, where a submit first
        // asks for a profile.
        signIn("9200000001", true);
        UgcGenericActivity form = openForm(false);
        EditText text = form.findViewById(R.id.et_ugc_desc);
        text.setText("Road works on the bypass");

        // Picking an image starts an activity; receiveResult answers it with a file URI the way a
        // picker would.
        form.findViewById(R.id.iv_choose_image).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(copy("tile.png", "png")))));
        // Submitted before the upload can finish, so the form answers with the upload_message
        // snackbar.
        form.findViewById(R.id.btn_submit_ugc_story).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.upload_message), form.<TextView>findViewById(R.id.snackbar_text).getText().toString());

        // findViewById on the list finds the first attachment's progress bar; the upload counts as
        // done once it stops being visible.
        idleUntil(() -> form.findViewById(R.id.rv_attachments).findViewById(R.id.progress_upload).getVisibility() != View.VISIBLE);
        // With the upload done, an empty text alone must block the submit: the layout shows
        // no_description and the form stays open.
        text.setText("");
        form.findViewById(R.id.btn_submit_ugc_story).performClick();
        assertEquals(app.getString(R.string.no_description), form.<TextInputLayout>findViewById(R.id.til_ugc_desc).getError());
        assertFalse(form.isFinishing());

        // With the text restored, the submit posts and the form closes with RESULT_OK.
        text.setText("Road works on the bypass");
        form.findViewById(R.id.btn_submit_ugc_story).performClick();
        idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void aFileOfAnotherTypeOrAFailedUploadStaysOutOfThePostAndAMissingIdIsAskedForAgain() throws Exception {
        signIn("9200000004", true);
        // District 2 is why the post is looked up in the group-2 feed at the end.
        session.setDistrictDetails(2, "Hillcrest", "tile.png");
        // The network is down for the story id request
        AtomicBoolean down = new AtomicBoolean(true);
        // getAndSet fails only the first Single assembled, the story id request the form makes on
        // opening; every later Single passes through unchanged.
        RxJavaPlugins.setOnSingleAssembly(single -> down.getAndSet(false) ? Single.error(new IOException("offline")) : single);
        UgcGenericActivity form = openForm(false);
        // Cleared straight after opening, so later requests of this and other tests are not
        // affected.
        RxJavaPlugins.setOnSingleAssembly(null);
        // With no story id yet, the snackbar offers reload.
        assertEquals(app.getString(R.string.reload), form.<TextView>findViewById(R.id.snackbar_action).getText().toString());

        // Three picks: a webp, which is of another type; a path ending .gone.mp4 that names no
        // file, so its upload fails; and a png.
        for (String file : new String[]{copy("tile.png", "webp"), copy("clip.mp4", "mp4") + ".gone.mp4", copy("tile.png", "png")}) {
            form.findViewById(R.id.iv_choose_image).performClick();
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(file))));
        }
        RecyclerView attachments = form.findViewById(R.id.rv_attachments);
        // The wait ends once the list shows two rows and the second row's progress bar is no
        // longer visible.
        idleUntil(() -> attachments.getChildCount() == 2
                && attachments.getChildAt(1).findViewById(R.id.progress_upload).getVisibility() != View.VISIBLE);
        form.<EditText>findViewById(R.id.et_ugc_desc).setText("Pothole at the corner");
        // The first submit gets the story id, the second posts
        form.findViewById(R.id.btn_submit_ugc_story).performClick();
        // The first submit only fetches the missing story id, so the form is still open once the
        // loading layout hides.
        idleUntil(() -> form.findViewById(R.id.layout_ugc_loading).getVisibility() != View.VISIBLE);
        assertFalse(form.isFinishing());
        form.findViewById(R.id.btn_submit_ugc_story).performClick();
        idleUntil(form::isFinishing);

        // The first story of the group-2 feed must be the post just made.
        String feed = app.getString(R.string.api_base_url) + "v3/ugc/bugle/appFeed";
        StoryModel story = RetrofitClient.getUgcApiService().getStoriesFeed(feed, "group-2", 80, 1)
                .blockingGet().getStories().get(0);
        assertEquals("Pothole at the corner", story.getScript());
        assertNotNull(story.getStoryId());
        assertEquals(1, story.getUgcMedia().size());
        // Only the png made it into the post, typed as img.
        assertEquals("img", story.getUgcMedia().get(0).getFileType());
    }

    @Test
    public void theProfileFormChecksNameAgeGenderAndBioInThatOrder() throws Exception {
        signIn("9200000002", false);
        AddProfileActivity profile = Robolectric.buildActivity(AddProfileActivity.class,
                new Intent(app, AddProfileActivity.class)).setup().get();
        // The four arrays line up by index: a field's layout, the error it must show, and the
        // action that fills the field.
        int[] layouts = {R.id.til_user_name, R.id.til_user_age, R.id.til_user_gender, R.id.til_user_desc};
        int[] messages = {R.string.no_name_given, R.string.no_age_given, R.string.no_gender_given, R.string.no_description};
        Runnable[] fills = {
                () -> profile.<EditText>findViewById(R.id.et_user_name).setText("Meena"),
                () -> profile.<EditText>findViewById(R.id.et_user_age).setText("29"),
                () -> {
                    profile.findViewById(R.id.et_user_gender).performClick();
                    // Item 1 of the gender dialog picks a gender; which one is not asserted.
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
                },
                () -> profile.<EditText>findViewById(R.id.et_user_desc).setText("Nurse")};
        // Each round submits with fields 0 to i-1 filled; field i must show its error while every
        // earlier field shows none, which fixes the order of the checks.
        for (int i = 0; i < layouts.length; i++) {
            profile.findViewById(R.id.btn_submit_profile).performClick();
            assertEquals(app.getString(messages[i]), profile.<TextInputLayout>findViewById(layouts[i]).getError());
            for (int j = 0; j < i; j++) {
                assertNull(profile.<TextInputLayout>findViewById(layouts[j]).getError());
            }
            fills[i].run();
        }
        // With all four fields filled, the submit saves the profile to the session and closes the
        // screen.
        profile.findViewById(R.id.btn_submit_profile).performClick();
        idleUntil(profile::isFinishing);
        assertEquals("Meena", session.getKeyUserData().getName());
        assertTrue(session.getKeyProfileAdded());
    }

    @Test
    public void aFirstPostWithoutAFullProfileGoesOutWithTheProfile() throws Exception {
        // Signed in without a profile, so the submit leads to AddProfileActivity instead of
        // posting.
        signIn("9200000003", false);
        UgcGenericActivity form = openForm(false);
        form.<EditText>findViewById(R.id.et_ugc_desc).setText("Free maths lessons on Sunday");
        form.findViewById(R.id.btn_submit_ugc_story).performClick();
        // The started intent carries fromUgc and the pending post as ugcData.
        Intent fill = shadowOf(form).getNextStartedActivity();
        assertEquals(AddProfileActivity.class.getName(), fill.getComponent().getClassName());
        assertTrue(fill.getBooleanExtra("fromUgc", false));
        assertEquals("Free maths lessons on Sunday", fill.<UgcPostModel>getParcelableExtra("ugcData").getScript());

        // The profile screen is built from that same intent, so it holds the pending post.
        AddProfileActivity profile = Robolectric.buildActivity(AddProfileActivity.class, fill).setup().get();
        profile.<EditText>findViewById(R.id.et_user_name).setText("Imran");
        profile.<EditText>findViewById(R.id.et_user_age).setText("52");
        profile.findViewById(R.id.et_user_gender).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        profile.<EditText>findViewById(R.id.et_user_desc).setText("Retired teacher");
        profile.findViewById(R.id.btn_submit_profile).performClick();
        idleUntil(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        assertTrue(session.getKeyProfileAdded());

        // The form receives the profile's OK result and closes with RESULT_OK too.
        shadowOf(form).receiveResult(fill, Activity.RESULT_OK, null);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form never submits again, yet the post is in the group-1 feed, so it went out with
        // the profile.
        String feed = app.getString(R.string.api_base_url) + "v3/ugc/bugle/appFeed";
        StoryModel story = RetrofitClient.getUgcApiService().getStoriesFeed(feed, "group-1", 80, 1)
                .blockingGet().getStories().get(0);
        assertEquals("Free maths lessons on Sunday", story.getScript());
        // The creator is the name just entered on the profile screen.
        assertEquals("Imran", story.getCreator());
    }

    /**
     * The post form as the post button of a tab for posts opens it, once it holds its story id.
     */
    private UgcGenericActivity openForm(boolean news) throws Exception {
        PostCategoryModel category = new PostCategoryModel();
        category.setName("New post");
        category.setHeadingText("Tell your neighbours");
        category.setNews(news);
        UgcGenericActivity form = Robolectric.buildActivity(UgcGenericActivity.class,
                new Intent(app, UgcGenericActivity.class).putExtra("category", category)).setup().get();
        // The loading layout also hides when the story id request fails, which the third test
        // relies on.
        idleUntil(() -> form.findViewById(R.id.layout_ugc_loading).getVisibility() != View.VISIBLE);
        return form;
    }

    /**
     * A copy of a file of stubs/data/media with the given extension; its path.
     */
    private static String copy(String name, String extension) throws Exception {
        // createTempFile adds a random part to the name, so each call makes a new file, while the
        // extension sets the type the code sees.
        File file = File.createTempFile("picked", "." + extension);
        Files.write(file.toPath(), bytes(name));
        return file.getPath();
    }

    /**
     * What FileCompressionHandler needs of its context: the app, and both listeners.
     */
    private static final class Listener extends ContextWrapper implements CompressStatusListener, UploadStatusListener {
        /**
         * CopyOnWriteArrayList lets callbacks on other threads add entries while idleUntil reads
         * the list on the test thread.
         */
        final List<Integer> started = new CopyOnWriteArrayList<>();
        final List<Integer> succeeded = new CopyOnWriteArrayList<>();

        Listener(Application app) {
            // super(app) makes this a context backed by the application.
            super(app);
        }

        @Override
        public void started(int storyPos) {
            started.add(storyPos);
        }

        /**
         * The other callbacks do nothing; the tests look only at started and succeeded.
         */
        @Override
        public void progress(int storyPos) {
        }

        @Override
        public void completed() {
        }

        @Override
        public void failed() {
        }

        @Override
        public void uploadSuccess(int index) {
            succeeded.add(index);
        }

        @Override
        public void uploadFailure(int index) {
        }

        @Override
        public void uploadStarted(int index) {
        }
    }
}
