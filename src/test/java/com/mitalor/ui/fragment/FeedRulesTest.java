/*
 * Checks the feed rules on the main screen against the backend Stubs.start() brings up, reusing
 * MainScreenJobsTest's helpers to sign in, to build MainActivity with a chosen versionCode, to
 * wait (settle), to count feed rows and to find a tour bubble. Each signIn takes a fresh phone
 * number from a static counter, so no two sign-ins in the class share a user. open builds the
 * screen, waits for a first page, switches section and waits again; row scrolls to the top so the
 * first card can be found; stories pages the feed API directly to learn how many stories the
 * screen should end up with.
 */
package com.mitalor.ui.fragment;

import static com.mitalor.ui.activity.MainScreenJobsTest.bubble;
import static com.mitalor.ui.activity.MainScreenJobsTest.count;
import static com.mitalor.ui.activity.MainScreenJobsTest.feed;
import static com.mitalor.ui.activity.MainScreenJobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitalor.R;
import com.mitalor.model.AuthResponseModel;
import com.mitalor.model.NewsStoryModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.stubs.Stubs;
import com.mitalor.ui.activity.MainActivity;
import com.mitalor.ui.activity.MainScreenJobsTest;
import com.mitalor.utils.SessionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the feed and the main screen rest on: paging and its end, refresh, the update prompt's
 * force flag, the tour bubbles still pending, like toggling and the comment count.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    /**
     * Incremented before each use and never reset within the class.
     */
    private static int phones;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManager session = SessionManager.getInstance();

    @BeforeClass
    public static void startStandIns() throws Exception {
        Stubs.start();
    }

    private AuthResponseModel signIn(int districtId) throws Exception {
        // The first call signs in 9710000001, the second 9710000002, and so on.
        return MainScreenJobsTest.signIn(String.valueOf(9710000000L + ++phones), districtId);
    }

    /** The main screen on a section, its feed loaded; the feed sends versionCode as that build would. */
    private MainActivity open(int section, int versionCode) throws Exception {
        ActivityController<MainActivity> controller = MainScreenJobsTest.build(versionCode);
        MainActivity main = controller.setup().get();
        settle(() -> count(main) > 0);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_bar)).setSelectedItemId(section);
        // The section switch reloads the feed, so the test waits for rows again before returning.
        settle(() -> count(main) > 0);
        return main;
    }

    private static View row(Activity main) {
        // Scrolling to the top and idling lays out position 0, since
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; callers
        // fetch the row again after each change because the card may be rebound.
        feed(main).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return feed(main).findViewHolderForAdapterPosition(0).itemView;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    private static int stories(String query) {
        // Same feed path the screen uses, built on the configured base URL.
        String url = RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "v3/ugc/bugle/appFeed";
        int stories = 0;
        // size starts at 1 only to enter the loop, and paging stops at the first empty page; with
        // pages of 80, 12 and 0 stories the loop ends after page 3 with 92, the final 0 adding
        // nothing.
        for (int page = 1, size = 1; size > 0; page++, stories += size) {
            size = RetrofitClient.getUgcApiService().getStoriesFeed(url, query, 80, page).blockingGet().getStories().size();
        }
        return stories;
    }

    @Test
    public void pagingStopsAfterTheLastPageAndARefreshStartsOver() throws Exception {
        signIn(1);
        MainActivity main = open(1, 80);
        SwipeRefreshLayout layout = main.findViewById(R.id.swipe_refresh_stories);
        // The total from paging the API directly is what the screen's paging must reach, no more
        // and no less.
        int total = stories("group-1");
        while (count(main) < total) {
            int before = count(main);
            feed(main).scrollBy(0, 5000);
            // A page is on its way
            assertFalse(layout.isEnabled());
            settle(() -> count(main) > before);
        }
        feed(main).scrollBy(0, -100);
        // Once the last page is in and nothing is loading, the refresh gesture is enabled again.
        assertTrue(layout.isEnabled());

        // The user's pull: once its spinner settles the layout tells its listener
        layout.setRefreshing(true);
        // setRefreshing does not call the listener, so it is taken from the layout by reflection
        // to act as a real pull.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // The spinner is whichever child of the layout is not the feed.
        View spinner = layout.getChildAt(layout.getChildAt(0) == feed(main) ? 1 : 0);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        feed(main).scrollBy(0, -100);
        settle(() -> !layout.isRefreshing());
        // The first page again, once
        assertEquals(5, count(main));

        // The feed's view made again, its fragment kept: it goes on with the next page, once,
        // though a scroll asks while that page is on its way
        StoriesFragment fragment = (StoriesFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Detaching and attaching rebuilds the fragment's view while the fragment itself is kept,
        // so its paging state must carry on.
        main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        feed(main).scrollBy(0, 5000);
        settle(() -> count(main) >= total);
        // Exactly the total, so the overlapping scroll did not load the next page twice.
        assertEquals(total, count(main));
    }

    @Test
    public void theUpdateIsForcedOnlyBelowTheOldestVersionServed() throws Exception {
        signIn(1);
        // A versionCode of 40 is below the oldest version served, so the update prompt cannot be
        // cancelled and has no dismiss button.
        open(0, 40);
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(forced.isShowing());
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        open(0, 80);
        // With versionCode 80 no new dialog is shown; the latest dialog is still the forced one.
        assertSame(forced, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aBubbleStillPendingShowsWhenItsSectionOpens() throws Exception {
        signIn(1);
        // Every tour is marked done here except the one for section 2, so only its bubble is still
        // pending.
        session.setKeyNewsOnboardingTour();
        session.setNewsCategoriesTabsOnboardingTour();
        session.setNewsPostButtonOnboardingTour();
        session.setKeyUgcOnboardingTour();
        session.setGroupPostOnboardingTour();
        session.setProfileIconOnboardingTour();
        session.setSpecialsPostOnboardingTour();
        for (int run = 0; run < 2; run++) {
            MainActivity main = open(0, 80);
            BottomNavigationView sections = main.findViewById(R.id.bottom_navigation_bar);
            // The section icons must be set before checking that no bubble shows on section 0.
            settle(() -> sections.getMenu().getItem(0).getIcon() != null);
            assertNull(bubble(main));
            sections.setSelectedItemId(2);
            if (run == 0) {
                ViewGroup bubble = bubble(main);
                assertEquals("Specials: the stories of the week, topic by topic",
                        ((TextView) bubble.getChildAt(bubble.getChildCount() - 1)).getText().toString());
                bubble.performClick();
            }
            // On the second run the bubble stays away, so the click in the first run marked it as
            // seen.
            assertNull(bubble(main));
        }
    }

    @Test
    public void aLikeTogglesAndTheCountLeavesOutTheCommentShown() throws Exception {
        // Another user's news story, the newest of district 2: no likes, no comments
        signIn(2);
        // A random id makes this the newest story of district 2, so it is the first card in the
        // feed.
        String id = UUID.randomUUID().toString();
        NewsStoryModel news = new NewsStoryModel();
        news.setStoryId(id);
        news.setScript("The bus stop moved to the school gate");
        news.setDistrictId(2);
        news.setVisuals(new ArrayList<>());
        RetrofitClient.getUgcApiService().postNews(news).blockingGet();
        // A second sign-in with a new phone number, so the story belongs to another user.
        signIn(2);
        MainActivity main = open(0, 80);
        View card = row(main);
        ImageView icon = card.findViewById(R.id.iv_like);
        card.findViewById(R.id.like_layout_story).performClick();
        assertEquals("1", text(card, R.id.tv_like_story).getText().toString());
        assertEquals(R.drawable.ic_liked, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A second tap undoes the like: the count goes back to 0 and the plain icon returns.
        card.findViewById(R.id.like_layout_story).performClick();
        assertEquals("0", text(card, R.id.tv_like_story).getText().toString());
        assertEquals(R.drawable.ic_like, shadowOf(icon.getDrawable()).getCreatedFromResId());

        for (String comment : new String[]{"Since Monday", "Near the gate"}) {
            ((EditText) row(main).findViewById(R.id.tv_user_comment_story)).setText(comment);
            row(main).findViewById(R.id.btn_comment_action_story).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(comment, text(row(main), R.id.tv_user_comment).getText().toString());
            // The total-comments link hides while the only comment is the one shown, and appears
            // once there are more.
            assertEquals(comment.startsWith("Since") ? View.GONE : View.VISIBLE,
                    text(row(main), R.id.tv_total_comments).getVisibility());
        }
        // Two comments with one shown leave one more; the count leaves out the comment on the
        // card.
        assertEquals("View 1 more comment", text(row(main), R.id.tv_total_comments).getText().toString());
        settle(() -> RetrofitClient.getUgcApiService().getStoryById(id).blockingGet().getStory().getComments() == 2);
        // The backend ends with both comments and no like, since the second tap took the like
        // back.
        assertEquals(0, RetrofitClient.getUgcApiService().getStoryById(id).blockingGet().getStory().getLikes());
    }
}
