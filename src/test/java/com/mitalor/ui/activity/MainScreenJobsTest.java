/*
 * Drives MainActivity under Robolectric as a signed-in user against the backend started by Stubs,
 * and checks the sections and tabs, paging, pull-to-refresh, the update dialog, the tour bubbles,
 * the story card actions and the side actions. signIn stores a fresh user's token, profile and
 * district in the SessionManager singleton. open builds and starts the screen, then waits with
 * settle until its RecyclerView has rows, and row, title and text read what a position shows.
 * Expected contents come straight from the same backend through serverFeed and story, so
 * assertions follow whatever that backend holds rather than fixed titles.
 */
package com.mitalor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elconfidencial.bubbleshowcase.BubbleShowCase;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.AuthResponseModel;
import com.mitalor.model.PostCategoryModel;
import com.mitalor.model.StoryModel;
import com.mitalor.model.UgcPostMediaModel;
import com.mitalor.model.UgcPostModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.stubs.Stubs;
import com.mitalor.ui.fragment.StoriesFragment;
import com.mitalor.utils.SessionManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The main screen's jobs as a signed-in user with a district does them, against the backend
 * stand-in: sections and tabs, the feed, paging, refresh, the update prompt, the tour, the card
 * actions and the side actions.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * Counts sign-ins across the run so each generated phone number is new: the first call uses
     * 9700000000 + 1 = 9700000001, the next 9700000002.
     */
    private static int phones;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionManager session = SessionManager.getInstance();
    /**
     * Set by open(started) so a test can later pause and resume the screen it opened last.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Runs once for the class, before any test signs in or opens a screen.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        Stubs.start();
    }

    /** A new user signed in, stored as IntroSliderActivity, AddBasicProfileActivity, DistrictListAdapter do. */
    private AuthResponseModel signIn(int districtId) throws Exception {
        // The counter is raised before use, so no two calls share a number.
        return signIn(String.valueOf(9700000000L + ++phones), districtId);
    }

    /** A new user signed in, with a basic profile and a district, as the app stores them. */
    public static AuthResponseModel signIn(String phone, int districtId) throws Exception {
        SessionManager session = SessionManager.getInstance();
        // The permission is granted before the first request goes out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        RetrofitClient.getApiService().sendOtp(phone).blockingGet();
        // Stubs.otpOf gives the code the backend expects for this phone, so verifyOtp answers with
        // a token and a user.
        AuthResponseModel auth = RetrofitClient.getApiService().verifyOtp(phone, Stubs.otpOf(phone)).blockingGet();
        session.setAuthDetails(auth.getToken(), phone, true, auth.getUser().getId(), auth.getSignupDate());
        session.setKeyUserData(RetrofitClient.getUgcApiService().postBasicProfile("Asha", "female", 26.8, 80.9, "Ganj")
                .blockingGet().getUser());
        session.setKeyBasicProfileAdded();
        // Tests compare district 1's screen with the news-1-* and group-1 queries, and district
        // 2's with news-2-top.
        session.setDistrictDetails(districtId, "District " + districtId, "district.png");
        return auth;
    }

    /** Another user posts a story with a photo to the Neighbours feed of district 2, as the form sends it: its text, no title. */
    private String postAsAnotherUser(String text) throws Exception {
        // Signing in a different new user replaces the whole session. A caller that needs its own
        // user must sign in after this, or restore its token as pullingToRefreshBringsTheNewStory
        // does.
        signIn(2);
        UgcPostModel post = new UgcPostModel();
        // The id is chosen here and returned so a test can fetch the story from the backend later.
        post.setStoryId(UUID.randomUUID().toString());
        post.setScript(text);
        post.setDistrictId(2);
        post.setMedia(new ArrayList<>(Arrays.asList(new UgcPostMediaModel("img", "photo.jpg"))));
        RetrofitClient.getUgcApiService().postUgcStory(post).blockingGet();
        return post.getStoryId();
    }

    /**
     * Idles the main looper every 30 ms until until has held on five passes, or 400 passes have
     * run, about 12 seconds. The passes where it holds need not be consecutive, so work posted
     * after the condition first holds also gets to run. The body always runs at least once, and
     * the loop never fails on a timeout, so callers assert afterwards.
     */
    public static void settle(BooleanSupplier until) throws Exception {
        // The condition is checked in the update step, after each idle: a pass where until is true
        // raises after by one, and the loop stops once after reaches 5.
        for (int i = 0, after = 0; i < 400 && after < 5; i++, after += until.getAsBoolean() ? 1 : 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    private MainActivity open() throws Exception {
        return open(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)));
    }

    private MainActivity open(ActivityController<MainActivity> started) throws Exception {
        // setup runs create, start, postCreate, resume and visible; the controller is kept for
        // later lifecycle calls.
        controller = started.setup();
        MainActivity main = controller.get();
        // Waits until the feed has at least one row before the test reads it.
        settle(() -> count(main) > 0);
        return main;
    }

    public static RecyclerView feed(Activity main) {
        return main.findViewById(R.id.rv_stories);
    }

    public static int count(Activity main) {
        RecyclerView feed = feed(main);
        // Returns 0 while the list or its adapter isn't there yet, so settle conditions can be
        // polled from the start.
        return feed == null || feed.getAdapter() == null ? 0 : feed.getAdapter().getItemCount();
    }

    private View row(Activity main, int position) {
        // Scrolling first lets the holder at position be laid out during the idle. The result is
        // null if no holder is bound there.
        feed(main).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = feed(main).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view, int id) {
        // View.NO_ID means the view passed is itself the TextView.
        return ((TextView) (id == View.NO_ID ? view : view.findViewById(id))).getText().toString();
    }

    /** A story row's title, a neighbour's post's text. */
    private String title(Activity main, int position) {
        View row = row(main, position);
        // Neighbour posts have no title and show their text in tv_ugc_mini_description, so that
        // view's presence decides which id is read. Other rows read tv_story_title.
        return row == null ? null : text(row, row.findViewById(R.id.tv_ugc_mini_description) != null ? R.id.tv_ugc_mini_description : R.id.tv_story_title);
    }

    /** All pages of the stand-in's feed named query. */
    private static List<StoryModel> serverFeed(String query) {
        // The same feed endpoint the app calls, queried by name such as "news-1-top" or "group-1".
        String url = RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "v3/ugc/bugle/appFeed";
        List<StoryModel> stories = new ArrayList<>();
        // The loop body is empty: each condition fetches the next page of up to 80 stories, and
        // addAll returns false on an empty page, which ends the loop.
        for (int page = 1; stories.addAll(RetrofitClient.getUgcApiService().getStoriesFeed(url, query, 80, page)
                .blockingGet().getStories()); page++) {
        }
        return stories;
    }

    private static StoryModel story(String id) {
        // Reads the story as the backend holds it now, so counts such as likes and comments show
        // what the screen sent.
        return RetrofitClient.getUgcApiService().getStoryById(id).blockingGet().getStory();
    }

    /** The tour bubble shown over the screen, or null. */
    public static ViewGroup bubble(Activity main) {
        // The bubble is taken to be the decor view's last child when that child's class name
        // starts with BubbleShowCase's class name. Its first child is the bubble itself, and any
        // other last child gives null.
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last.getClass().getName().startsWith(BubbleShowCase.class.getName())
                ? (ViewGroup) ((ViewGroup) last).getChildAt(0) : null;
    }

    private static String bubbleTitle(ViewGroup bubble) {
        // The bubble's title is the text of its last child.
        return text(bubble.getChildAt(bubble.getChildCount() - 1), View.NO_ID);
    }

    @Test
    public void sectionsAndTabsEachShowTheirFeed() throws Exception {
        signIn(1);
        MainActivity main = open();
        BottomNavigationView sections = main.findViewById(R.id.bottom_navigation_bar);
        TabLayout tabs = main.findViewById(R.id.tab_categories);
        // Section index 2 is expected to be titled "Specials".
        assertEquals("Specials", sections.getMenu().getItem(2).getTitle());
        assertEquals(serverFeed("news-1-top").get(0).getTitle(), title(main, 0));
        // The blocked-commenter snackbar's parent is found on the main screen
        assertNotNull(main.findViewById(R.id.layout_comment_parent));

        // Tab 1 is compared with the news-1-sports query.
        tabs.getTabAt(1).select();
        String sports = serverFeed("news-1-sports").get(0).getTitle();
        settle(() -> sports.equals(title(main, 0)));
        assertEquals(sports, title(main, 0));

        // Section 1 shows the neighbours' feed, which is expected to hold five rows at first.
        sections.setSelectedItemId(1);
        settle(() -> count(main) == 5);
        // On this section the category tabs are gone and the post button is shown.
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_add_ugc).getVisibility());

        sections.setSelectedItemId(2);
        String food = serverFeed("specials-1-food").get(0).getTitle();
        settle(() -> food.equals(title(main, 0)));
        assertEquals(food, title(main, 0));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // On Specials the tabs return, and the post button is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fab_add_ugc).getVisibility());
    }

    @Test
    public void scrollingBringsMoreStoriesUntilTheLast() throws Exception {
        signIn(1);
        MainActivity main = open();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_bar)).setSelectedItemId(1);
        settle(() -> count(main) == 5);
        List<StoryModel> stories = serverFeed("group-1");
        int total = stories.size();
        // Each scroll of 5000 px must bring more rows, so a scroll that brings none fails the
        // assert instead of looping forever. The loop ends once the screen holds as many rows as
        // the backend's whole group-1 feed.
        while (count(main) < total) {
            int before = count(main);
            feed(main).scrollBy(0, 5000);
            settle(() -> count(main) > before);
            assertTrue(count(main) > before);
        }
        // The backend's script is trimmed before it is compared with the row's text.
        assertEquals(stories.get(total - 2).getScript().trim(),
                text(row(main, total - 2), R.id.tv_ugc_mini_description));
        // The feed ends with the nearby districts' hint, whose button opens district selection
        View last = row(main, total - 1);
        assertEquals("That is all for now. Read what is happening nearby: Hillcrest, Lakeview", text(last, R.id.tv_district_text));
        assertEquals(stories.get(total - 1).getHintButtonText(), text(last, R.id.btn_change_district));
        last.findViewById(R.id.btn_change_district).performClick();
        // Position 1 on the selection screen is the district whose main screen shows the
        // news-2-top feed, as both callers check.
        MainActivity hillcrest = pickDistrict(shadowOf(main).getNextStartedActivity(), 1);
        assertEquals(serverFeed("news-2-top").get(0).getTitle(), title(hillcrest, 0));
    }

    /** Picks the district at position on the selection screen, then opens the main screen it starts. */
    private MainActivity pickDistrict(Intent selection, int position) throws Exception {
        DistrictSelectionActivity districts = Robolectric.buildActivity(DistrictSelectionActivity.class, selection).setup().get();
        RecyclerView list = districts.findViewById(R.id.rv_districts);
        // The selection list is expected to hold three districts.
        settle(() -> list.getAdapter().getItemCount() == 3);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_district_parent).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(districts).getNextStartedActivity().getComponent().getClassName());
        // A new MainActivity is built from a plain intent, so the feed it shows comes from the
        // district the pick stored.
        return open();
    }

    @Test
    public void pullingToRefreshBringsTheNewStory() throws Exception {
        // The first post goes in before this user signs in.
        postAsAnotherUser("A lost dog");
        AuthResponseModel me = signIn(2);
        MainActivity main = open();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_bar)).setSelectedItemId(1);
        settle(() -> "A lost dog".equals(title(main, 0)));
        // postAsAnotherUser signs in someone else, so this user's token is saved here and restored
        // with their details before the pull.
        String token = session.getKeyToken();
        postAsAnotherUser("A found cat");
        session.setAuthDetails(token, me.getUser().getPhone(), true, me.getUser().getId(), me.getSignupDate());

        pull(main);
        settle(() -> "A found cat".equals(title(main, 0)));
        assertEquals("A found cat", title(main, 0));
        assertEquals("A lost dog", title(main, 1));
        // The spinner is expected to be off once the refresh has loaded.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_stories)).isRefreshing());
    }

    /** The user's pull: the layout refreshes and, once its spinner settles, tells its listener. */
    private static void pull(Activity main) throws Exception {
        SwipeRefreshLayout layout = main.findViewById(R.id.swipe_refresh_stories);
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // private mListener is read by reflection and called directly, as a user's pull would.
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void anOlderAppIsOfferedTheUpdate() throws Exception {
        signIn(1);
        // The feed fragment of this screen sends 70 as its versionCode, and the backend's answer
        // is expected to bring the update dialog.
        MainActivity main = olderApp(70);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals(View.VISIBLE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The positive button is expected to start an activity whose data is the address asserted
        // below.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://play.google.com/store/apps/details?id=com.mitalor",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    private MainActivity olderApp(int versionCode) throws Exception {
        return open(build(versionCode));
    }

    /** The main screen of a build whose feed sends its versionCode, not yet started. */
    public static ActivityController<MainActivity> build(int versionCode) {
        ActivityController<MainActivity> older = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // get() before setup returns the activity not yet created but with its fragment manager,
        // so callbacks registered now see StoriesFragment being created during setup.
        FragmentManager fragments = older.get().getSupportFragmentManager();
        fragments.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                if (f instanceof StoriesFragment) {
                    // onFragmentCreated runs after the fragment's own onCreate, so the value
                    // written here replaces any value onCreate set in the private field.
                    try {
                        Field version = StoriesFragment.class.getDeclaredField("versionCode");
                        version.setAccessible(true);
                        version.setInt(f, versionCode);
                    } catch (ReflectiveOperationException e) {
                        // The callback cannot throw checked exceptions, so reflection failures are
                        // rethrown unchecked.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }, false);
        return older;
    }

    @Test
    public void theTourShowsEachBubbleOnce() throws Exception {
        signIn(1);
        // The open count is raised before opening, as a launch would.
        session.incrementAppOpenCount();
        // A new process: no tab icon is in memory yet
        Glide.tearDown();
        MainActivity main = open();
        settle(() -> bubble(main) != null);
        List<String> shown = new ArrayList<>();
        // Clicking a bubble dismisses it and the next one takes its place. The loop ends when no
        // bubble is on top.
        for (ViewGroup bubble = bubble(main); bubble != null; bubble = bubble(main)) {
            shown.add(bubbleTitle(bubble));
            bubble.performClick();
        }
        BottomNavigationView sections = main.findViewById(R.id.bottom_navigation_bar);
        // Sections 1 and 2 each show one more bubble when first selected.
        for (int section = 1; section <= 2; section++) {
            sections.setSelectedItemId(section);
            shown.add(bubbleTitle(bubble(main)));
            bubble(main).performClick();
        }
        // Seven bubbles in this order, each shown once.
        assertEquals(Arrays.asList("News from your district", "Pick a category to read its stories",
                "Saw something happen? Report it here", "Your neighbours' posts", "Specials from your district",
                "Share something with your neighbours", "Specials: the stories of the week, topic by topic"), shown);

        // The next launch shows the profile icon's bubble, which waits for a later open
        session.incrementAppOpenCount();
        MainActivity next = open();
        settle(() -> bubble(next) != null);
        assertEquals("Your profile: your name, your photo and what you posted", bubbleTitle(bubble(next)));
        bubble(next).performClick();
        // A further open, without raising the open count, shows no bubble, and neither does
        // selecting Specials.
        MainActivity later = open();
        settle(() -> count(later) > 0);
        assertNull(bubble(later));
        ((BottomNavigationView) later.findViewById(R.id.bottom_navigation_bar)).setSelectedItemId(2);
        assertNull(bubble(later));
    }

    /** The Neighbours feed of district 2, another user's new story on top. */
    private MainActivity neighboursWith(String title) throws Exception {
        signIn(2);
        MainActivity main = open();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation_bar)).setSelectedItemId(1);
        settle(() -> title.equals(title(main, 0)));
        return main;
    }

    /** The last share chooser started, once Branch has answered. */
    private Intent shared(Activity main) throws Exception {
        // Waits until the screen has started at least one activity.
        settle(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = null;
        // Drains every started activity and keeps the last one. Each must be a chooser.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_CHOOSER, next.getAction());
            chooser = next;
        }
        return chooser;
    }

    private static String started(Activity main, String extra) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Returns the started screen's short class name and the given extra joined by one space,
        // for example ".ui.activity.ProfileActivity 42".
        return next.getComponent().getShortClassName() + " " + next.getExtras().get(extra);
    }

    @Test
    public void aCardLikesSharesReportsAndOpensItsScreens() throws Exception {
        String id = postAsAnotherUser("Water on the crossing");
        // Read right after postAsAnotherUser, so it is the id of the post's creator;
        // neighboursWith then signs in a new reader.
        int creator = session.getKeyUserId();
        MainActivity main = neighboursWith("Water on the crossing");
        View card = row(main, 0);

        card.findViewById(R.id.like_layout).performClick();
        // One like by this reader shows 1 on the card.
        assertEquals("1", text(card, R.id.tv_like_ugc));
        // Branch's server cannot be reached: its long link goes out, with the story in its data
        card.findViewById(R.id.share_layout).performClick();
        // The chooser's EXTRA_INTENT is the send intent the share tap built.
        Intent share = shared(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String[] text = share.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        // The post has no title: its text goes out
        assertEquals("Water on the crossing", text[0]);
        String data = Uri.parse(text[1]).getQueryParameter("data");
        // The link's data query parameter is Base64 JSON that holds the story id.
        assertTrue(new String(Base64.decode(data, Base64.DEFAULT)).contains("\"storyId\":\"" + id + "\""));
        // No Facebook app here: the link goes to the chooser
        card.findViewById(R.id.layout_facebook_share).performClick();
        share = shared(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("channel=facebook"));
        // Waits until the backend counts the second tap's channel share.
        settle(() -> story(id).getFacebookShares() == 1);
        StoryModel counted = story(id);
        assertEquals(1, counted.getLikes());
        assertTrue(counted.isLiked());
        // The backend is expected to count one like and one share for this story, with the channel
        // share counted apart.
        assertEquals(1, counted.getShares());

        card.findViewById(R.id.iv_ugc_report_abuse).performClick();
        // The report web form gets the story id appended to its address.
        assertEquals(".ui.activity.WebviewActivity " + StringConstants.JOT_FORM_ABUSE + id, started(main, "webUrl"));
        card.findViewById(R.id.iv_ugc_creator).performClick();
        assertEquals(".ui.activity.ProfileActivity " + creator, started(main, "userId"));
        card.findViewById(R.id.iv_ugc_image).performClick();
        // Tapping the image opens the media viewer at position 0.
        assertEquals(".ui.activity.MediaViewerActivity 0", started(main, "position"));
        card.findViewById(R.id.card_ugc_parent).performClick();
        // Tapping the card starts the detail screen for a result, with the story id and fromFeed
        // set to true.
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(UGCDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("storyId"));
        assertTrue(detail.getBooleanExtra("fromFeed", false));
    }

    @Test
    public void aCommentIsPostedInlineAndAmongAllComments() throws Exception {
        signIn(1);
        StoryModel first = serverFeed("news-1-top").get(0);
        // The backend's comment count before this test adds any.
        int before = first.getComments();
        MainActivity main = open();
        View card = row(main, 0);
        // Typed keys reach the box: a backspace takes the last letter off
        EditText box = card.findViewById(R.id.tv_user_comment_story);
        box.setText("Only the east sides");
        box.setSelection(box.length());
        // With the cursor at the end, KEYCODE_DEL removes one letter: "Only the east sides"
        // becomes "Only the east side".
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        card.findViewById(R.id.btn_comment_action_story).performClick();
        // Waits for the backend to count the new comment.
        settle(() -> story(first.getStoryId()).getComments() == before + 1);
        assertEquals("Only the east side", text(row(main, 0), R.id.tv_user_comment));

        row(main, 0).findViewById(R.id.layout_story_comment).performClick();
        // The all-comments screen is started for a result, which is handed back to the main screen
        // below.
        IntentForResult all = shadowOf(main).getNextStartedActivityForResult();
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, all.intent).setup().get();
        RecyclerView list = comments.findViewById(R.id.rv_comments);
        // The comments screen is expected to list before + 1 comments, the inline one included.
        settle(() -> list.getAdapter().getItemCount() == before + 1);
        ((EditText) comments.findViewById(R.id.et_comment_text)).setText("And the west on Tuesday");
        comments.findViewById(R.id.btn_post_comment).performClick();
        settle(() -> story(first.getStoryId()).getComments() == before + 2);
        comments.onBackPressed();
        // Passes the comments screen's result code and intent back to the main screen as its
        // activity result.
        shadowOf(main).receiveResult(all.intent, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The row's total is expected to read the plural for before + 1, for example "4" comments
        // when before is 3.
        assertEquals(app.getResources().getQuantityString(R.plurals.comments, before + 1, before + 1),
                text(row(main, 0), R.id.tv_total_comments));

        // A local story's box takes keys too, and Enter posts it
        StoryModel local = serverFeed("group-1").get(0);
        main.<BottomNavigationView>findViewById(R.id.bottom_navigation_bar).setSelectedItemId(1);
        settle(() -> count(main) > 0);
        EditText ugcBox = row(main, 0).findViewById(R.id.et_user_comment_ugc);
        ugcBox.setText("Seen it tooo");
        ugcBox.setSelection(ugcBox.length());
        // Delete then Enter: "Seen it tooo" becomes "Seen it too", and Enter posts it.
        ugcBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        ugcBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        settle(() -> story(local.getStoryId()).getComments() == local.getComments() + 1);
        // The first comment the backend lists for the story is expected to be the one just posted.
        assertEquals("Seen it too", RetrofitClient.getUgcApiService().getStoryById(local.getStoryId()).blockingGet()
                .getComments().get(0).getComment());
    }

    @Test
    public void aDrumRollAsksFirstThenPicksContacts() throws Exception {
        String id = postAsAnotherUser("School fair on Sunday");
        MainActivity main = neighboursWith("School fair on Sunday");
        row(main, 0).findViewById(R.id.drum_roll_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The feed fragment sits in content_frame, and its info dialog is found in that fragment's
        // child manager by its tag.
        Fragment feed = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Dialog info = ((DialogFragment) feed.getChildFragmentManager().findFragmentByTag("drum_dialog")).getDialog();
        assertTrue(info.isShowing());
        // OK is expected to start the contact chooser for a result and to close the dialog.
        info.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DrumRollContactChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(id, chooser.intent.getStringExtra("storyId"));
        assertFalse(info.isShowing());

        // RESULT_OK with no data is expected to raise the card's drum roll count to 1.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(row(main, 0), R.id.tv_drum_roll_ugc));
    }

    @Test
    public void theSideActionsOpenTheirScreens() throws Exception {
        signIn(1);
        MainActivity main = open();
        main.findViewById(R.id.tv_feedback).performClick();
        assertEquals(".ui.activity.WebviewActivity " + StringConstants.JOT_FORM_FEEDBACK, started(main, "webUrl"));
        main.findViewById(R.id.tv_join_us).performClick();
        // peek leaves the intent queued, so started() still reads it next and the same intent can
        // open the web form.
        Intent join = shadowOf(main).peekNextStartedActivity();
        // The join form's address ends with the user's stored mobile number.
        assertEquals(".ui.activity.WebviewActivity " + StringConstants.JOT_FORM_JOIN + session.getKeyMobileNumber(),
                started(main, "webUrl"));
        // the form is recognised: its own title, no story creator
        WebviewActivity form = Robolectric.buildActivity(WebviewActivity.class, join).setup().get();
        assertEquals(form.getString(R.string.join_us), text(form.getWindow().getDecorView(), R.id.tv_content_creator_name));
        assertEquals(View.GONE, form.findViewById(R.id.iv_content_creator).getVisibility());
        main.findViewById(R.id.tv_share_app).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null);
        // The app-share dialog's class is in the io.branch package.
        assertTrue(ShadowDialog.getLatestDialog().getClass().getName().startsWith("io.branch."));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        main.findViewById(R.id.iv_user_profile).performClick();
        IntentForResult profile = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(profile.intent, Activity.RESULT_OK, null);
        // Pausing and resuming after the result is expected to show the saved-profile snackbar.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Your profile has been saved.", text(main.getWindow().getDecorView(), R.id.snackbar_text));

        main.findViewById(R.id.fab_add_ugc).performClick();
        IntentForResult post = shadowOf(main).getNextStartedActivityForResult();
        PostCategoryModel category = post.intent.getParcelableExtra("category");
        // The post button starts the form with the news category named "Report news".
        assertEquals("Report news", category.getName());
        assertTrue(category.getNews());

        // Change district: the chosen one's feed comes up
        main.findViewById(R.id.tv_selected_district).performClick();
        MainActivity hillcrest = pickDistrict(shadowOf(main).getNextStartedActivity(), 1);
        assertEquals("Hillcrest", text(hillcrest.getWindow().getDecorView(), R.id.tv_selected_district));
        assertEquals(serverFeed("news-2-top").get(0).getTitle(), title(hillcrest, 0));
    }
}
