/*
 * Drives the story screens end to end under Robolectric against the backend that Stubs.start()
 * brings up before the class's tests. A test usually signs in through the real OTP calls, then
 * builds an activity from the intent a real entry point would send: a feed card, the launcher, a
 * link, or another story screen. Because network replies arrive on other threads, await pumps the
 * main looper until a condition holds, and fragment finds the screen's fragments once their views
 * exist. Counts are checked twice: in the views, and in the backend's own copy of the story read
 * with atStandIn, always relative to a snapshot taken before the action.
 */
package com.mitalor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mitalor.R;
import com.mitalor.model.AuthResponseModel;
import com.mitalor.model.StoryModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.stubs.Stubs;
import com.mitalor.ui.fragment.ImageViewerFragment;
import com.mitalor.ui.fragment.StoryDetailFragment;
import com.mitalor.ui.fragment.VideoFragment;
import com.mitalor.ui.fragment.VideoViewerFragment;
import com.mitalor.ui.fragment.YoutubeViewerFragment;
import com.mitalor.utils.SessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Stories and media from their real starts against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests write sign-in details and feature flags here before building a screen.
     */
    private final SessionManager session = SessionManager.getInstance();

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Started once before any test in the class runs, so every RetrofitClient call in the
        // tests has a backend to answer it.
        Stubs.start();
    }

    /**
     * Contacts as the phone's contacts provider answers them: name and number.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The caller's projection becomes the column list, and each row supplies exactly two
            // values in the order name, number, so a projection of any other width makes
            // MatrixCursor.addRow throw; uri, selection and sort order are ignored, so every query
            // returns the same two contacts in the same order.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Anil", "98000 00001"});
            cursor.addRow(new Object[]{"Bela", "98000 00002"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any uri.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are accepted but do nothing: no uri is returned and no rows are counted as
            // changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Signs in by OTP as IntroSliderActivity does, with a basic profile and district 1.
     */
    private void signIn(String phone) throws Exception {
        // blockingGet keeps the steps in order: the OTP must be issued before verifyOtp asks
        // Stubs.otpOf for that phone's code.
        RetrofitClient.getApiService().sendOtp(phone).blockingGet();
        AuthResponseModel auth = RetrofitClient.getApiService().verifyOtp(phone, Stubs.otpOf(phone)).blockingGet();
        // The token, user id and signup date come from the verify response, so each phone number
        // yields its own user.
        session.setAuthDetails(auth.getToken(), phone, true, auth.getUser().getId(), auth.getSignupDate());
        session.setKeyUserData(auth.getUser());
        session.setKeyBasicProfileAdded();
        // Every test that signs in therefore reads district 1's stories unless it changes the
        // district.
        session.setDistrictDetails(1, "Riverside", null);
    }

    /**
     * Runs the main looper while the stand-in answers, until done holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 800 rounds of idling plus a 25 ms sleep, about 20 seconds; the sleep gives
        // background network threads time to post their results to the main looper, and idle runs
        // what they posted.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked again after the loop so that a timeout fails the test instead of returning as if
        // the condition had held.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Looks only at the activity's top-level support fragments and returns the first of the type
     * whose view has been created; returning null until then is what lets callers await on it.
     */
    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Opens the story screen with intent and waits for the story's fragment.
     */
    private UGCDetailActivity story(Intent intent, Class<? extends Fragment> shown) throws Exception {
        // setup runs the activity through create, start and resume; the await then waits for the
        // named fragment, which tells the caller whether the story was shown as a video or as a
        // detail page.
        UGCDetailActivity activity = Robolectric.buildActivity(UGCDetailActivity.class, intent).setup().get();
        await(() -> fragment(activity, shown) != null);
        return activity;
    }

    private Intent storyIntent(String storyId) {
        // storyId is the only extra, the minimal intent that opens a story directly.
        return new Intent(app, UGCDetailActivity.class).putExtra("storyId", storyId);
    }

    private static StoryModel atStandIn(String storyId) {
        // Reads the story from the backend, outside the UI, so a test can compare likes, comments,
        // shares, views and drum rolls before and after an action.
        return RetrofitClient.getUgcApiService().getStoryById(storyId).blockingGet().getStory();
    }

    private static String text(Activity activity, int id) {
        // Assumes the view is a TextView; any other view type throws ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Player player(View view, int id) {
        // getPlayer is null when no player is attached to the view, which the media viewer test
        // relies on for an off-screen page.
        return ((PlayerView) view.findViewById(id)).getPlayer();
    }

    private static String playing(Player player) {
        // Fails with NullPointerException if the player has no current media item.
        return player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void aFeedCardOpensItsStoryAndTheFeedGetsItBack() throws Exception {
        signIn("9100000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Both checks are needed: the list may not be inflated yet, and once it is, rows appear
        // only after the first feed page is bound.
        await(() -> main.findViewById(R.id.rv_stories) != null
                && ((RecyclerView) main.findViewById(R.id.rv_stories)).getChildCount() > 0);
        ((RecyclerView) main.findViewById(R.id.rv_stories)).getChildAt(0).findViewById(R.id.iv_video_thumbnail).performClick();
        // The card starts the story for a result, so the story screen's result intent is what the
        // feed reads back.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("news-1-video", opened.getStringExtra("storyId"));

        UGCDetailActivity detail = story(opened, VideoFragment.class);
        assertEquals("4", text(detail, R.id.tv_like_story));
        detail.findViewById(R.id.iv_video_back).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Position 0 is the adapter position of the card that was clicked, returned with RESULT_OK
        // when the back button finishes the screen.
        assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("position", -1));
    }

    @Test
    public void aNotificationOrALinkOpensItsStory() throws Exception {
        signIn("9100000002");
        // Read first so that the view the opened story records is checked as an increment of
        // exactly one.
        int views = atStandIn("ugc-1-5").getViews();
        // A notification tapped while the app is closed starts the launcher with the story's id
        Intent launcher = new Intent(app, SplashScreenActivity.class).setAction(Intent.ACTION_MAIN)
                .putExtra("storyId", "ugc-1-5");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // The splash screen forwards the storyId to the story screen, so the next started activity
        // is that intent.
        UGCDetailActivity detail = story(shadowOf(splash).getNextStartedActivity(), StoryDetailFragment.class);
        assertEquals("Water will be off on Station Road from 10 to 2 tomorrow.", text(detail, R.id.tv_content_description));
        await(() -> atStandIn("ugc-1-5").getViews() == views + 1);
        // Nothing behind it: back goes to the main screen
        detail.onBackPressed();
        // With no screen behind it, back starts MainActivity instead of only finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // A link: what SplashScreenActivity sends on once Branch has read the link (Branch's
        // servers cannot be reached here), to a new user
        session.setAuthDetails(null, null, false, 0, null);
        // These extras mirror what a read link carries: referrer, source, channel, feature and the
        // fromBranchDeepLink marker.
        Intent link = storyIntent("news-1-dash").putExtra("referrerId", "7").putExtra("source", "android")
                .putExtra("~channel", "share").putExtra("~feature", "shareFromStoryScreen")
                .putExtra("fromBranchDeepLink", true);
        detail = story(link, VideoFragment.class);
        // Auth details were cleared above, so the like control is hidden for this signed-out user.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_like).getVisibility());
        detail.onBackPressed();
        // For the signed-out user, back leads to the intro screens instead of the main screen.
        assertEquals(IntroSliderActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUgcStoryIsLikedCommentedSharedAndDrumRolled() throws Exception {
        signIn("9100000003");
        // Snapshot of every count, so each later check is the old value plus one whatever the
        // backend started with.
        StoryModel before = atStandIn("ugc-1-3");
        UGCDetailActivity detail = story(storyIntent("ugc-1-3"), StoryDetailFragment.class);

        detail.findViewById(R.id.like_layout_content).performClick();
        // The shown count rises at once, before the backend confirms; the await below then waits
        // for the backend's copy.
        assertEquals(String.valueOf(before.getLikes() + 1), text(detail, R.id.tv_like_content));
        await(() -> atStandIn("ugc-1-3").getLikes() == before.getLikes() + 1);

        ((TextView) detail.findViewById(R.id.et_comment_text)).setText("See you there");
        detail.findViewById(R.id.btn_post_comment).performClick();
        RecyclerView comments = detail.findViewById(R.id.rv_comments);
        // The posted comment is added to the list at once, so its item count is the backend's old
        // comment count plus one.
        assertEquals(before.getComments() + 1, comments.getAdapter().getItemCount());
        await(() -> atStandIn("ugc-1-3").getComments() == before.getComments() + 1);

        detail.findViewById(R.id.share_layout_content).performClick();
        await(() -> atStandIn("ugc-1-3").getShares() == before.getShares() + 1);
        // The chooser is started only after the share call returns, so the test waits for it
        // instead of reading it at once.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The first line of the shared text is the story's own text; any further lines are not
        // checked.
        assertEquals("Free yoga class on Sunday at 7 in the community hall.",
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).split("\n")[0]);

        // With drum roll already activated, the click counts the drum roll and shows a toast
        // directly; without the flag a dialog comes first, as the last test shows.
        session.setDrumRollActivated();
        detail.findViewById(R.id.layout_drum_roll).performClick();
        assertEquals(String.valueOf(before.getDrumrolls() + 1), text(detail, R.id.tv_drum_roll));
        assertEquals(app.getString(R.string.message_drum_roll_success), ShadowToast.getTextOfLatestToast());
        await(() -> atStandIn("ugc-1-3").getDrumrolls() == before.getDrumrolls() + 1);
    }

    @Test
    public void aVideoStoryPlaysItsDashVideo() throws Exception {
        signIn("9100000004");
        UGCDetailActivity detail = story(storyIntent("news-1-dash"), VideoFragment.class);
        Player player = player(detail.getWindow().getDecorView(), R.id.player_story);
        // This story's video is a DASH manifest, so the player must be set up with a media item
        // for that manifest URL.
        assertTrue(playing(player).endsWith("/media/dash/clip.mpd"));
        await(() -> player.getPlaybackState() == Player.STATE_READY);
        // The thumbnail covers the player only until the video is ready to play.
        assertEquals(View.GONE, detail.findViewById(R.id.exo_thumbnail).getVisibility());
        // The clip's duration is 1000 ms, accepted within 100 ms either way.
        assertEquals(1000, player.getDuration(), 100);

        detail.findViewById(R.id.layout_comment_story).performClick();
        assertEquals(CommentsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMediaViewerShowsImagesAVideoAndAYoutubeClipFullScreen() throws Exception {
        // Runs without signing in; the media viewer is reached from a story's image pager.
        UGCDetailActivity detail = story(storyIntent("ugc-2-2"), StoryDetailFragment.class);
        // Back from the first item wraps to the last, the YouTube clip, and a tap opens it full size
        detail.findViewById(R.id.iv_content_back).performClick();
        ((ViewPager) detail.findViewById(R.id.image_pager)).getChildAt(0).findViewById(R.id.iv_slider).performClick();
        // The controller is kept so the test can pause and resume the viewer later.
        ActivityController<MediaViewerActivity> shown = Robolectric.buildActivity(MediaViewerActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        MediaViewerActivity viewer = shown.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = viewer.findViewById(R.id.viewPager);
        // Item 2 of the three items (image, video, YouTube clip) is where back from item 0 wrapped
        // to.
        assertEquals(2, pages.getCurrentItem());
        // The YouTube player's controls are children of playerView in a fixed order: 0 title, 2
        // play/pause, 4 full screen.
        ViewGroup youtube = (ViewGroup) fragment(viewer, YoutubeViewerFragment.class).getView().findViewById(R.id.playerView);
        // Its controls: title (the video id), YouTube button, play/pause, time, full screen
        assertEquals("hillFest024", ((TextView) youtube.getChildAt(0)).getText().toString());
        assertEquals("\u275A\u275A", ((TextView) youtube.getChildAt(2)).getText().toString());
        youtube.getChildAt(4).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
        // A second tap on the same control returns to portrait, so the control toggles.
        youtube.getChildAt(4).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());
        // The video page beside it has no player while it is off screen
        VideoViewerFragment video = fragment(viewer, VideoViewerFragment.class);
        // The video page's player is made only when that page comes on screen.
        assertNull(player(video.getView(), R.id.playerView));

        // Stepping back from item 2 brings the video page on screen; the idle lets the page change
        // run so the player gets created.
        viewer.findViewById(R.id.ivPrev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Player player = player(video.getView(), R.id.playerView);
        assertTrue(playing(player).endsWith("/media/clip.mp4"));
        // Ready with playWhenReady set means the clip starts playing on its own once on screen.
        await(() -> player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady());
        // Back from the background, the clip now off screen stays paused
        shown.pause().resume();
        // After the viewer is paused and resumed, the off-screen YouTube clip's play/pause control
        // shows a different symbol from when it was first shown, and the clip does not resume.
        assertEquals("\u25B6", ((TextView) youtube.getChildAt(2)).getText().toString());
        video.getView().findViewById(R.id.iv_toggle_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.getRequestedOrientation());
        // Back leaves full screen first
        viewer.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());
        // The first back only returns to portrait; the viewer stays open.
        assertFalse(viewer.isFinishing());

        viewer.findViewById(R.id.ivPrev).performClick();
        ImageView image = fragment(viewer, ImageViewerFragment.class).getView().findViewById(R.id.imageView);
        // The image page loads its picture asynchronously, so the test waits for a drawable before
        // checking the page index.
        await(() -> image.getDrawable() != null);
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void theFullScreenPlayerPlaysAndSharesAStoryVideo() throws Exception {
        signIn("9100000005");
        UGCDetailActivity detail = story(storyIntent("news-1-video"), VideoFragment.class);
        // The full-screen control on a story opens the standalone player, handing it the same
        // storyId.
        detail.findViewById(R.id.iv_toggle_screen).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals("news-1-video", opened.getStringExtra("storyId"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, opened).setup().get();
        Player exo = player(player.getWindow().getDecorView(), R.id.video_player);
        // This story's video is a plain MP4 file, unlike the DASH story's.
        assertTrue(playing(exo).endsWith("/media/clip.mp4"));
        await(() -> exo.getPlaybackState() == Player.STATE_READY);
        player.findViewById(R.id.iv_toggle_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        player.findViewById(R.id.iv_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Sharing from the player shows a dialog instead of starting a chooser straight away.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        player.findViewById(R.id.iv_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aDrumRollGoesToTheChosenContactsAndIsActivated() throws Exception {
        signIn("9100000006");
        // Registered under the contacts authority so the app's contact queries reach the Contacts
        // provider defined above.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        // Granted up front so the chooser reads contacts without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        int drumRolls = atStandIn("ugc-1-4").getDrumrolls();
        UGCDetailActivity detail = story(storyIntent("ugc-1-4"), StoryDetailFragment.class);

        detail.findViewById(R.id.layout_drum_roll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is a child of the story fragment, found by its tag, not a top-level fragment.
        DialogFragment dialog = (DialogFragment) fragment(detail, StoryDetailFragment.class)
                .getChildFragmentManager().findFragmentByTag("otp_dialog");
        dialog.getDialog().findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK starts the contact chooser for a result, so the story screen can update when it
        // returns.
        Intent choose = shadowOf(detail).getNextStartedActivityForResult().intent;

        DrumRollContactChooserActivity chooser = Robolectric.buildActivity(DrumRollContactChooserActivity.class, choose).setup().get();
        RecyclerView contacts = chooser.findViewById(R.id.rv_contacts);
        // Exactly the two rows the provider returns.
        await(() -> contacts.getAdapter().getItemCount() == 2);
        chooser.findViewById(R.id.btn_deselect_all).performClick();
        // With no contact selected, submit is disabled.
        assertFalse(chooser.findViewById(R.id.btn_submit_contacts).isEnabled());
        chooser.findViewById(R.id.btn_select_all).performClick();
        chooser.findViewById(R.id.btn_submit_contacts).performClick();
        await(chooser::isFinishing);

        List<Map<String, String>> sent = Stubs.recorded("drumRollContacts");
        // The last recorded request is this test's, as the checks below confirm through the
        // storyId.
        Map<String, String> last = sent.get(sent.size() - 1);
        assertEquals("ugc-1-4", last.get("storyId"));
        // Contacts are sent as a JSON array in the provider's row order, each with name and phone.
        assertEquals("[{\"name\":\"Anil\",\"phone\":\"98000 00001\"},{\"name\":\"Bela\",\"phone\":\"98000 00002\"}]",
                last.get("contacts"));
        assertTrue(session.isDrumRollActivated());

        // Robolectric does not return the chooser's result on its own, so it is handed to the
        // story screen here, with no data.
        shadowOf(detail).receiveResult(choose, shadowOf(chooser).getResultCode(), null);
        // The story screen counts the drum roll once the chooser returns its result code.
        assertEquals(String.valueOf(drumRolls + 1), text(detail, R.id.tv_drum_roll));
    }
}
