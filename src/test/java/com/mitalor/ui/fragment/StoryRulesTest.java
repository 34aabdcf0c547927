/*
 * Drives the story and media screens under Robolectric and checks them through their fragments,
 * players, started intents and toasts. Each test builds an activity, lets the main looper run, and
 * polls with await until the fragment or player state it needs appears. Analytics are checked by
 * reading the rows Mixpanel writes to its local database, so event counts add up across every
 * viewer one test opens.
 */
package com.mitalor.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.mitalor.R;
import com.mitalor.model.StoryModel;
import com.mitalor.stubs.Stubs;
import com.mitalor.ui.activity.MediaViewerActivity;
import com.mitalor.ui.activity.UGCDetailActivity;
import com.mitalor.ui.activity.VideoPlayerActivity;
import com.mitalor.utils.SessionManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The rules the story and media screens rest on: which fragment a story gets, DASH or progressive
 * video, the video milestones as the players feed them, the carousel's wrapping arrows.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String media = app.getString(R.string.api_base_url) + "media/";

    @BeforeClass
    public static void startStandIns() throws Exception {
        Stubs.start();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 800 rounds, each moving the looper clock 100 ms and sleeping 25 ms of real time so
        // player loading on other threads can advance: at most 80 s of looper time and about 20 s
        // of sleep, after which the final assert turns a timeout into a failure.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<Fragment> fragments(FragmentActivity activity, Class<?> type) {
        List<Fragment> found = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments that already have a view count, so one that is added but not yet
            // created, or whose view is gone, is skipped; subclasses of type also match.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                found.add(fragment);
            }
        }
        return found;
    }

    private UGCDetailActivity story(String storyId, Class<?> shown) throws Exception {
        // setup() runs create, start and resume; a story routed to the other fragment type then
        // fails by timeout in the wait.
        UGCDetailActivity activity = Robolectric.buildActivity(UGCDetailActivity.class,
                new Intent(app, UGCDetailActivity.class).putExtra("storyId", storyId)).setup().get();
        await(() -> !fragments(activity, shown).isEmpty());
        return activity;
    }

    private MediaViewerActivity viewer(String media) {
        // The media string is spliced in unchanged, so it must be a valid JSON array; storyId and
        // isUgc are the same for every viewer.
        StoryModel story = new Gson().fromJson("{\"storyId\":\"s-1\",\"isUgc\":true,\"ugcMedia\":" + media + "}", StoryModel.class);
        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class,
                new Intent(app, MediaViewerActivity.class).putExtra("storyModel", story)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private static Player player(Fragment fragment, int id) {
        return ((PlayerView) fragment.getView().findViewById(id)).getPlayer();
    }

    /**
     * The names of the events the app gave Mixpanel, oldest first.
     */
    private List<String> events() {
        List<String> names = new ArrayList<>();
        // If the file or its events table does not exist yet, or a row lacks JSON with an event
        // name, the exception ends the read and the names gathered before it are returned,
        // possibly none.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mixpanel").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor cursor = db.rawQuery("SELECT data FROM events", null)) {
            while (cursor.moveToNext()) {
                names.add(new JSONObject(cursor.getString(0)).getString("event"));
            }
        } catch (Exception e) {
            // not written yet
        }
        return names;
    }

    @Test
    public void aUgcStoryGetsTheDetailAndANewsStoryThePlayerEvenWithoutAVideo() throws Exception {
        assertTrue(fragments(story("ugc-1-1", StoryDetailFragment.class), VideoFragment.class).isEmpty());

        UGCDetailActivity textOnly = story("news-1-school", VideoFragment.class);
        // The news story without a video still gets VideoFragment, whose player holds no media
        // item while the thumbnail stays visible.
        Player player = player(fragments(textOnly, VideoFragment.class).get(0), R.id.player_story);
        assertNull(player.getCurrentMediaItem());
        assertEquals(View.VISIBLE, textOnly.findViewById(R.id.exo_thumbnail).getVisibility());
        // Nor has the full-screen player anything to play
        textOnly.findViewById(R.id.iv_toggle_screen).performClick();
        // The started intent is replayed into a VideoPlayerActivity that is only created, so the
        // toast and finish must already happen in onCreate.
        VideoPlayerActivity full = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(textOnly).getNextStartedActivity()).create().get();
        assertEquals("Error playing video", ShadowToast.getTextOfLatestToast());
        assertTrue(full.isFinishing());
    }

    @Test
    public void aStoryKeepsItsFeedTagWhenItIsParcelledForAnotherScreen() {
        StoryModel story = new Gson().fromJson("{\"storyId\":\"ugc-1-1\",\"feedTagName\":\"Monsoon watch\"}", StoryModel.class);
        Parcel parcel = Parcel.obtain();
        story.writeToParcel(parcel, 0);
        // Reading starts at the current position, which after writing is the end of the data, so
        // the parcel is rewound first.
        parcel.setDataPosition(0);
        assertEquals("Monsoon watch", StoryModel.CREATOR.createFromParcel(parcel).getFeedTagName());
    }

    @Test
    public void theDashFileIsPreferredOtherwiseTheFilePlaysProgressively() throws Exception {
        // The first item has both file and dashFile, the second only the same file, so the URI and
        // the manifest show which rule applied.
        MediaViewerActivity viewer = viewer("[{\"fileType\":\"video\",\"file\":\"" + media + "clip.mp4\",\"dashFile\":\""
                + media + "dash/clip.mpd\"},{\"fileType\":\"video\",\"file\":\"" + media + "clip.mp4\"}]");
        List<Fragment> videos = fragments(viewer, VideoViewerFragment.class);
        Player dash = player(videos.get(0), R.id.playerView);
        await(() -> dash.getPlaybackState() == Player.STATE_READY);
        assertTrue(dash.getCurrentManifest() instanceof DashManifest);
        assertTrue(dash.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("dash/clip.mpd"));
        // The second gets its player once it is shown
        viewer.findViewById(R.id.ivNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Player progressive = player(videos.get(1), R.id.playerView);
        await(() -> progressive.getPlaybackState() == Player.STATE_READY);
        assertEquals(media + "clip.mp4", progressive.getCurrentMediaItem().playbackProperties.uri.toString());
        assertNull(progressive.getCurrentManifest());
    }

    @Test
    public void eachMilestoneIsReportedOnceWhenThePlayerReachesIt() throws Exception {
        // ExoPlayer tells milliseconds: the one-second clip, held just short of its end, where a
        // progress tick finds it (played through, it may end between two ticks)
        MediaViewerActivity clip = viewer("[{\"fileType\":\"video\",\"file\":\"" + media + "clip.mp4\"}]");
        Player player = player(fragments(clip, VideoViewerFragment.class).get(0), R.id.playerView);
        await(() -> player.getPlaybackState() == Player.STATE_READY);
        player.setPlayWhenReady(false);
        // Paused at 990 ms of the 1000 ms clip, the position stays at 99 %, so one progress check
        // passes 25, 50 and 75 % together.
        player.seekTo(990);
        await(() -> events().contains("100 Percent Video"));
        for (String milestone : new String[]{"25 Percent Video", "50 Percent Video", "75 Percent Video"}) {
            // Crossed in a single jump, each percent milestone is still logged exactly once.
            assertEquals(1, Collections.frequency(events(), milestone));
        }
        // 990 ms is under three seconds, so no seconds milestone is logged.
        assertFalse(events().contains("3 Second Video"));

        // YouTube tells seconds: 40 s of its 180 reach every seconds milestone and no percent one
        viewer("[{\"fileType\":\"youtube\",\"file\":\"hillFest024\"}]");
        // 40 of 180 s is about 22 %, short of 25 %.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        await(() -> events().contains("30 Second Video"));
        // This single 25 Percent Video event is the mp4 clip's from earlier in the test.
        assertEquals(1, Collections.frequency(events(), "25 Percent Video"));
        // Ten more seconds: 50 of 180 s is about 28 %, so the YouTube video logs its own 25 %
        // event while 50 % (90 s) stays out of reach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> Collections.frequency(events(), "25 Percent Video") == 2);
        assertEquals(1, Collections.frequency(events(), "50 Percent Video"));
    }

    @Test
    public void theVideoStoryCountsTheDrumRollOnlyWhenTheChooserSentIt() throws Exception {
        SessionManager.getInstance().setAuthDetails("token-1", "9100000010", true, 42, null);
        UGCDetailActivity detail = story("news-1-video", VideoFragment.class);
        TextView count = detail.findViewById(R.id.tv_drum_roll);
        String before = count.getText().toString();
        Intent choose = null;
        // Cancelled first, then OK: the dialog and chooser open each time, and only OK raises the
        // count, from the starting text parsed as an integer, by one.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            detail.findViewById(R.id.layout_drum_roll).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog is found by its tag in VideoFragment's child fragment manager once the
            // idle has run its show transaction.
            DialogFragment dialog = (DialogFragment) fragments(detail, VideoFragment.class).get(0)
                    .getChildFragmentManager().findFragmentByTag("drum_dialog");
            dialog.getDialog().findViewById(R.id.btnOk).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            choose = shadowOf(detail).getNextStartedActivityForResult().intent;
            shadowOf(detail).receiveResult(choose, result, null);
            assertEquals(result == Activity.RESULT_OK ? String.valueOf(Integer.parseInt(before) + 1) : before,
                    count.getText().toString());
        }
        assertEquals("news-1-video", choose.getStringExtra("storyId"));
    }

    @Test
    public void theCarouselArrowsWrapAroundAndTheViewerOpensOnTheShownItem() throws Exception {
        UGCDetailActivity detail = story("ugc-2-2", StoryDetailFragment.class);
        ViewPager carousel = detail.findViewById(R.id.image_pager);
        // Back from the first item wraps to index 2, the last of three; forward from there wraps
        // to 0, then moves to 1.
        detail.findViewById(R.id.iv_content_back).performClick();
        assertEquals(2, carousel.getCurrentItem());
        detail.findViewById(R.id.iv_content_forward).performClick();
        assertEquals(0, carousel.getCurrentItem());
        detail.findViewById(R.id.iv_content_forward).performClick();
        assertEquals(1, carousel.getCurrentItem());
        // The tap lands on the pager's first child view, yet position 1, the item shown, is what
        // the viewer is asked to open.
        carousel.getChildAt(0).findViewById(R.id.iv_slider).performClick();
        assertEquals(1, shadowOf(detail).getNextStartedActivity().getIntExtra("position", -1));

        UGCDetailActivity single = story("ugc-1-1", StoryDetailFragment.class);
        // A one-item story hides the forward arrow and the carousel layout and shows only the
        // single image view.
        assertEquals(View.GONE, single.findViewById(R.id.iv_content_forward).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.layout_story_media).getVisibility());
        assertEquals(View.VISIBLE, single.findViewById(R.id.iv_content_image).getVisibility());
    }
}
