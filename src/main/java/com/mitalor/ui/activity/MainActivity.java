/*
 * Runs the home screen. It fetches the district's tab setup from the UGC API and builds a bottom
 * navigation menu whose item ids equal list indexes. For the chosen tab it shows either a row of
 * category tabs or a single StoriesFragment in content_frame. Most methods read currentSelectedTab
 * as an index into mNavigationTabList, and setPostButtonConfig keeps the post button and the
 * shared categoryModel in step with it. While any onboarding step is pending, the onboarding texts
 * are fetched with the tabs and showOnBoarding builds a bubble tour that depends on the current
 * tab. Each finished step is recorded through SessionManager.
 */
package com.mitalor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elconfidencial.bubbleshowcase.BubbleShowCase;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseListener;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseSequence;
import com.mitalor.GlideApp;
import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.DistrictTabResponseModel;
import com.mitalor.model.NavigationTabModel;
import com.mitalor.model.OnBoardApiResponse;
import com.mitalor.model.PostCategoryModel;
import com.mitalor.model.SubTabModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.ui.fragment.StoriesFragment;
import com.mitalor.utils.ActivityUtil;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.ConnectionManager;
import com.mitalor.utils.NotificationActionsReporter;
import com.mitalor.utils.SessionManager;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

public class MainActivity extends AppCompatActivity {

    public static final String TAG = "MainActivity";
    /**
     * Request codes for startActivityForResult. Both the post screen and the post categories
     * screen answer under UGC_REQUEST_CODE, and AddProfileActivity answers under
     * PROFILE_REQUEST_CODE.
     */
    private static final int UGC_REQUEST_CODE = 33;
    private static final int PROFILE_REQUEST_CODE = 44;
    /**
     * Index of the tab whose config has isDefaultTab set. It stays 0 when no tab is flagged, and
     * when several are flagged the last one wins.
     */
    private int defaultSelectedTab = 0;
    /**
     * Index of the shown tab in mNavigationTabList, equal to the bottom menu item id. The value -1
     * means nothing is loaded yet, so the first programmatic selection always passes the change
     * check in itemSelectedListener.
     */
    private int currentSelectedTab = -1;
    private BottomNavigationView mBottomNavigation;
    private RelativeLayout mLoadingLayout;
    private FloatingTextButton mFab;
    private TabLayout mCategoriesTab;
    private FrameLayout mStoriesFrame;
    /**
     * Passed to UgcGenericActivity when the post button is tapped. setPostButtonConfig refills it
     * on every tab change, so it always describes the tab that is showing.
     */
    private PostCategoryModel categoryModel;
    /**
     * Text shown by onPostResume after a successful result. onActivityResult sets it.
     */
    private String successMessage;
    private CompositeDisposable compositeDisposable;
    private SessionManager sessionManager;
    private List<NavigationTabModel> mNavigationTabList;
    private StoriesFragment storiesFragment;
    /**
     * Onboarding titles. These are filled only by getDistrictTabsFirstTime. While they are null,
     * showOnBoarding does nothing.
     */
    private OnBoardApiResponse onBoardApiResponse;
    private int nukkadTabPosition = -1;
    /**
     * Menu item ids were added as list indexes in createUI, so itemId is used directly to pick the
     * tab config. Returning false when the same item is chosen again leaves the current fragment
     * in place and skips the reload.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener itemSelectedListener = item -> {
        Analytics.reportSectionSelected(item.getTitle().toString());
        int itemId = item.getItemId();
        if (itemId != currentSelectedTab) {
            currentSelectedTab = itemId;
            loadParentFragment(mNavigationTabList.get(currentSelectedTab));
            // Tabs 1 and 2 carry their own tour steps (group post button, specials categories), so
            // the tour is rebuilt once their views are set up. Tab 0 is covered by the call made
            // once the icons have loaded.
            if (currentSelectedTab == 1 || currentSelectedTab == 2) {
                showOnBoarding();
            }
            return true;
        }
        return false;
    };
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The position is reported 1-based to analytics. For example, the third category tab
            // is reported as 3.
            Analytics.reportCategoryButtonTapped(mNavigationTabList.get(currentSelectedTab)
                    .getSubTabs().get(tab.getPosition()).getName(), mNavigationTabList.get(currentSelectedTab).getTabName(), tab.getPosition() + 1);
            // Recolours the chosen tab's text to white and replaces the StoriesFragment with the
            // one for that sub tab. onTabUnselected sets the old tab back to black.
            setSelectView(tab.getPosition());
            setTabFragments(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            setUnSelectView(tab.getPosition());
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };
    private boolean mReturningWithResult = false;
    private ImageView profile;

    /**
     * Builds the navigation from the fetched tab list and keeps the list for the listeners to use.
     * With two or more tabs, the bottom bar is filled and the default item is selected, which runs
     * itemSelectedListener and loads the first fragment. With a single tab, the bar is hidden and
     * that tab is loaded directly, with currentSelectedTab set first because setPostButtonConfig
     * reads it. An empty list reaches get(0) in the else branch, so the response must hold at
     * least one tab.
     */
    private void createUI(final List<NavigationTabModel> navigationTabList) {
        final Menu menu = mBottomNavigation.getMenu();
        final int tabCount = navigationTabList.size();
        mNavigationTabList = navigationTabList;
        // Counts finished icon loads. It is a one-element array so the anonymous Glide targets can
        // change it.
        int[] readyCount = new int[1];
        if (tabCount > 1) {
            mBottomNavigation.setVisibility(View.VISIBLE);
            for (int i = 0; i < tabCount; i++) {
                menu.add(Menu.NONE, i, Menu.NONE, mNavigationTabList.get(i).getTabName());
                final int index = i;

                // Icons load in the background. showOnBoarding runs only after the last one
                // arrives, because its bubbles use the menu icons and it returns early while item
                // 0 has none. For example, with 3 tabs the third onResourceReady brings readyCount
                // to 3 and starts the tour.
                GlideApp.with(this)
                        .load(mNavigationTabList.get(i).getIcon())
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                menu.getItem(index).setIcon(resource);
                                readyCount[0] = readyCount[0] + 1;
                                if (readyCount[0] == tabCount) {
                                    showOnBoarding();
                                }
                            }
                        });

                if (mNavigationTabList.get(i).isDefaultTab()) {
                    defaultSelectedTab = i;
                }
            }
            // This selection must come after every item is added and defaultSelectedTab is known.
            // It is what first calls loadParentFragment for the multi-tab case.
            mBottomNavigation.setSelectedItemId(defaultSelectedTab);
            // A null tint list keeps the downloaded icons in their own colours instead of tinting
            // them with the theme.
            mBottomNavigation.setItemIconTintList(null);
            nukkadTabPosition = 1;
        } else {
            mBottomNavigation.setVisibility(View.GONE);
            currentSelectedTab = 0;
            loadParentFragment(mNavigationTabList.get(0));
        }


    }

    /**
     * Fetches only the tab config; it is used when every tour step is already done. The second
     * argument is true only on the first app open. The fab is hidden and the loader shown while
     * the request runs, and the loader is hidden again on success or failure. On failure a retry
     * snackbar appears, saying "no internet" if there is no network and a general error otherwise.
     */
    private void getDistrictTabs() {
        compositeDisposable.add(RetrofitClient.getUgcApiService().getDistrictTabs(sessionManager.getKeyDistrictId(), sessionManager.getAppOpenCount() == 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    mFab.setVisibility(View.INVISIBLE);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                })
                .doAfterTerminate(() -> mLoadingLayout.setVisibility(View.GONE))
                .subscribe(districtTabResponseModel -> createUI(districtTabResponseModel.getDistrictTabConfig())
                        , throwable -> showError(getString(ConnectionManager.isNetworkAvailable() ? R.string.general_error : R.string.no_internet))));
    }

    /**
     * Fetches the tab config and the onboarding texts together. zip waits for both and fails if
     * either fails, so a failed onboarding call also blocks the tabs and leads to the same retry
     * snackbar as getDistrictTabs.
     */
    private void getDistrictTabsFirstTime() {

        Single<DistrictTabResponseModel> districtTabResponse = RetrofitClient.getUgcApiService()
                .getDistrictTabs(sessionManager.getKeyDistrictId(), sessionManager.getAppOpenCount() == 1);

        Single<OnBoardApiResponse> onBoardingResponse = RetrofitClient.getApiService()
                .getOnBoarding(sessionManager.getKeyDistrictId())
                .subscribeOn(Schedulers.newThread());

        compositeDisposable.add(Single.zip(districtTabResponse, onBoardingResponse, Pair::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    mFab.setVisibility(View.INVISIBLE);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                })
                .doAfterTerminate(() -> mLoadingLayout.setVisibility(View.GONE))
                .subscribe(pair -> {
                    // onBoardApiResponse is stored before createUI runs, so that the icon
                    // callbacks that start showOnBoarding find it already set.
                    onBoardApiResponse = pair.second;
                    createUI(pair.first.getDistrictTabConfig());
                }, throwable -> showError(getString(ConnectionManager.isNetworkAvailable() ? R.string.general_error : R.string.no_internet))));
    }

    /**
     * Counts the tour steps showOnBoarding will build. Each check here mirrors one block there,
     * covering menu size, current tab, view visibility and the stored flags. showOnBoarding uses
     * this count to choose between queueing steps in a sequence (more than one) and showing a lone
     * bubble directly. For example, with 3 menu items, tab 0 showing, and only the group and
     * specials section steps unfinished, it returns 2.
     */
    private int getTotalShowCases() {
        int remaining = 0;
        if (mBottomNavigation.getMenu().size() > 0 && !sessionManager.getKeyNewsOnboardingTour()) {
            remaining++;
        }
        if (mBottomNavigation.getMenu().size() > 1 && !sessionManager.getKeyUgcOnboardingTour()) {
            remaining++;
        }
        if (mBottomNavigation.getMenu().size() > 2 && !sessionManager.getSpecialsPostOnboardingTour()) {
            remaining++;
        }
        if (currentSelectedTab == 0 && mFab != null && mFab.getVisibility() == View.VISIBLE && !sessionManager.getNewsPostButtonOnboardingTour()) {
            remaining++;
        }
        if (currentSelectedTab == 0 && mCategoriesTab != null && mCategoriesTab.getVisibility() == View.VISIBLE && !sessionManager.getNewsCategoriesOnboardingTour()) {
            remaining++;
        }
        if (currentSelectedTab == 1 && mFab != null && mFab.getVisibility() == View.VISIBLE && !sessionManager.getGroupPostOnboardingTour()) {
            remaining++;
        }
        if (currentSelectedTab == 2 && mCategoriesTab != null && mCategoriesTab.getVisibility() == View.VISIBLE && !sessionManager.getSpecialCategoriesOnboardingTour()) {
            remaining++;
        }
        // The profile icon step counts only from the second app open onward.
        if (!sessionManager.getProfileIconOnboardingTour() && sessionManager.getAppOpenCount() > 1) {
            remaining++;
        }
        return remaining;
    }

    /**
     * Sets up the screen for one bottom tab. currentSelectedTab must already point at it, because
     * setPostButtonConfig reads the list through that index. With more than one sub tab, the
     * category row is built and the fragment is loaded when a sub tab becomes selected. With
     * exactly one sub tab, its fragment is added at once and the category row is hidden.
     */
    private void loadParentFragment(NavigationTabModel navigationTabModel) {
        setPostButtonConfig();
        if (navigationTabModel.isPostingEnabled()) {
            mFab.setVisibility(View.VISIBLE);
        } else {
            mFab.setVisibility(View.INVISIBLE);
        }
        if (navigationTabModel.getSubTabs().size() > 1) {
            mCategoriesTab.setVisibility(View.VISIBLE);
            setupTopTabs(navigationTabModel.getSubTabs());
        } else {
            mCategoriesTab.setVisibility(View.GONE);
            storiesFragment = StoriesFragment.newInstance(navigationTabModel.getSubTabs().get(0).getUrl(), navigationTabModel.isCommentingEnabled(), navigationTabModel.getSubTabs().get(0).getQuery());
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), storiesFragment, R.id.content_frame);
        }

    }

    /**
     * Copies the current tab's post button text, top bar text, heading, help text, news flag and
     * prefill text into categoryModel and the fab. The button icon is set later, when its Glide
     * load completes.
     */
    private void setPostButtonConfig() {
        mFab.setTitle(mNavigationTabList.get(currentSelectedTab).getPostButtonText());
        GlideApp.with(this)
                .asDrawable()
                .load(mNavigationTabList.get(currentSelectedTab).getPostButtonIcon())
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        mFab.setLeftIconDrawable(resource);
                    }
                });
        categoryModel.setName(mNavigationTabList.get(currentSelectedTab).getTopBarText());
        categoryModel.setHeadingText(mNavigationTabList.get(currentSelectedTab).getHeadingText());
        categoryModel.setHelpText(mNavigationTabList.get(currentSelectedTab).getHelpText());
        categoryModel.setNews(mNavigationTabList.get(currentSelectedTab).isNews());
        categoryModel.setPrefillText(mNavigationTabList.get(currentSelectedTab).getPrefillText());
    }

    /**
     * Replaces the content with a StoriesFragment for the given sub tab of the current bottom tab.
     * It is called from onTabSelected, so the position is a TabLayout index that matches the
     * subTabs order.
     */
    private void setTabFragments(int tabPosition) {
        storiesFragment = StoriesFragment.newInstance(mNavigationTabList.get(currentSelectedTab).getSubTabs().get(tabPosition).getUrl(),
                mNavigationTabList.get(currentSelectedTab).isCommentingEnabled(),
                mNavigationTabList.get(currentSelectedTab).getSubTabs().get(tabPosition).getQuery());
        ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), storiesFragment, R.id.content_frame);
    }


    /**
     * More than 2 sub tabs use scrollable mode, while 1 or 2 share a fixed row. Old tabs are
     * removed first so switching bottom tabs never stacks category tabs. A sub tab flagged
     * isDefaultSubTab is selected as it is added, which fires tabSelectedListener and loads its
     * fragment.
     */
    private void setupTopTabs(List<SubTabModel> subTabs) {
        int count = subTabs.size();
        if (count > 2) {
            mCategoriesTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            mCategoriesTab.setTabMode(TabLayout.MODE_FIXED);
        }
        mCategoriesTab.removeAllTabs();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tabItem = mCategoriesTab.newTab();
            tabItem.setCustomView(createTabView(subTabs.get(i).getH1(), subTabs.get(i).getH2(), subTabs.get(i).getSubTabIcon()));
            mCategoriesTab.addTab(tabItem, subTabs.get(i).isDefaultSubTab());
        }
    }

    /**
     * Opens a Branch share sheet for an app link. The link carries the user's id, phone and
     * district from SessionManager as custom metadata, and sets desktop and iOS fallback URLs.
     * Facebook, WhatsApp and Messenger are offered first. The share callbacks do nothing, so no
     * result of the share is handled here.
     */
    private void shareAppViaBranch() {
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("/share")
                .setTitle(getString(R.string.branch_share_app_description))
                .setContentDescription(getString(R.string.branch_share_app_description))
                .setContentImageUrl(getString(R.string.branch_share_app_icon))
                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("referrerId", Integer.toString(sessionManager.getKeyUserId()))
                        .addCustomMetadata("referrerPhone", sessionManager.getKeyMobileNumber())
                        .addCustomMetadata("districtId", Integer.toString(sessionManager.getKeyDistrictId()))
                        .addCustomMetadata("districtName", sessionManager.getKeyDistrictName()));
        LinkProperties linkProperties = new LinkProperties()
                .setCampaign("REFERRAL APP")
                .setFeature("shareApp")
                .addControlParameter("$desktop_url", getString(R.string.branch_desktop_url))
                .addControlParameter("$ios_url", getString(R.string.branch_ios_url));
        ShareSheetStyle shareSheetStyle = new ShareSheetStyle(this, getString(R.string.branch_share_app_description), getString(R.string.branch_video_message_title))
                .setCopyUrlStyle(ContextCompat.getDrawable(this, android.R.drawable.ic_menu_send), "Copy", "Added to clipboard")
                .setMoreOptionStyle(ContextCompat.getDrawable(this, android.R.drawable.ic_menu_search), "Show more")
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK_MESSENGER)
                .setAsFullWidthStyle(true)
                .setSharingTitle("Share With");
        branchUniversalObject.showShareSheet(this, linkProperties, shareSheetStyle, new Branch.BranchLinkShareListener() {
            @Override
            public void onShareLinkDialogLaunched() {
            }

            @Override
            public void onShareLinkDialogDismissed() {
            }

            @Override
            public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
            }

            @Override
            public void onChannelSelected(String channelName) {

            }
        });
    }

    /**
     * Shows an error snackbar that stays until acted on. Its Reload action repeats the fetch,
     * choosing the combined fetch unless the UGC tour flag is already set.
     */
    private void showError(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_main_parent), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.YELLOW);
        // snackbar_text is the message TextView inside the design library's Snackbar layout. It is
        // made white to stand out against the dark snackbar background.
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setAction(getString(R.string.reload), v -> {
            if (sessionManager.getKeyUgcOnboardingTour()) {
                getDistrictTabs();
            } else {
                getDistrictTabsFirstTime();
            }
        });
        snackbar.show();
    }

    private void showOnBoarding() {

        // if all onboarding done then return
        if (sessionManager.getKeyNewsOnboardingTour()
                && sessionManager.getNewsCategoriesOnboardingTour()
                && sessionManager.getNewsPostButtonOnboardingTour()
                && sessionManager.getKeyUgcOnboardingTour()
                && sessionManager.getGroupPostOnboardingTour()
                && sessionManager.getSpecialsPostOnboardingTour()
                && sessionManager.getSpecialCategoriesOnboardingTour()
                && sessionManager.getProfileIconOnboardingTour()) return;

        // The titles come from onBoardApiResponse and the first bubble shows item 0's icon, so the
        // tour waits until both exist. Callers may run this early, and the last icon load calls it
        // again.
        if (onBoardApiResponse == null || mBottomNavigation.getMenu().getItem(0).getIcon() == null)
            return;

        // Steps are added in the order news section, news categories, news post button, group
        // section, group post button, specials section, specials categories, profile icon. Each is
        // added only when its getTotalShowCases condition holds. The ids given to
        // CustomBubbleShowCaseListener do not follow this order; see setOnBoardingStatus.
        BubbleShowCaseSequence bubbleShowCaseSequence = new BubbleShowCaseSequence();
        int totalRemaining = getTotalShowCases();

        if (mBottomNavigation.getMenu().size() > 0 && !sessionManager.getKeyNewsOnboardingTour()) {
            // Targets the bottom bar item with id Menu.NONE, which is 0, so this points at the
            // first tab. The bar's first child is the menu view that holds the item views, which
            // are looked up by their item ids.
            BubbleShowCaseBuilder bubbleShowCaseBuilder = new BubbleShowCaseBuilder(this) //Activity instance
                    .title(onBoardApiResponse.newsSection).disableCloseAction(true).backgroundColorResourceId(R.color.colorOnBoarding)
                    .textColor(ContextCompat.getColor(this, R.color.colorOnBoardingText)).image(mBottomNavigation.getMenu().getItem(0).getIcon()).listener(new CustomBubbleShowCaseListener(1))
                    .targetView(mBottomNavigation.getChildAt(0).findViewById(Menu.NONE));
            // When this is the only pending step, it is shown alone instead of through a one-step
            // sequence.
            if (totalRemaining > 1)
                bubbleShowCaseSequence.addShowCase(bubbleShowCaseBuilder);
            else
                bubbleShowCaseBuilder.show();
        }

        if (currentSelectedTab == 0 && mCategoriesTab != null && mCategoriesTab.getVisibility() == View.VISIBLE && !sessionManager.getNewsCategoriesOnboardingTour()) {
            BubbleShowCaseBuilder bubbleShowCaseBuilder = new BubbleShowCaseBuilder(this) //Activity instance
                    .title(onBoardApiResponse.categories).disableCloseAction(true).highlightMode(BubbleShowCase.HighlightMode.VIEW_SURFACE).backgroundColorResourceId(R.color.colorOnBoarding)
                    .textColor(ContextCompat.getColor(this, R.color.colorOnBoardingText)).listener(new CustomBubbleShowCaseListener(2)).targetView(mCategoriesTab);
            if (totalRemaining > 1)
                bubbleShowCaseSequence.addShowCase(bubbleShowCaseBuilder);
            else
                bubbleShowCaseBuilder.show();
        }

        if (currentSelectedTab == 0 && mFab != null && mFab.getVisibility() == View.VISIBLE && !sessionManager.getNewsPostButtonOnboardingTour()) {
            BubbleShowCaseBuilder bubbleShowCaseBuilder = new BubbleShowCaseBuilder(this) //Activity instance
                    .title(onBoardApiResponse.newsPostButton).disableCloseAction(true).highlightMode(BubbleShowCase.HighlightMode.VIEW_SURFACE).backgroundColorResourceId(R.color.colorOnBoarding)
                    .textColor(ContextCompat.getColor(this, R.color.colorOnBoardingText)).listener(new CustomBubbleShowCaseListener(3)).targetView(mFab);
            if (totalRemaining > 1)
                bubbleShowCaseSequence.addShowCase(bubbleShowCaseBuilder);
            else
                bubbleShowCaseBuilder.show();
        }

        if (mBottomNavigation.getMenu().size() > 1 && !sessionManager.getKeyUgcOnboardingTour()) {
            BubbleShowCaseBuilder bubbleShowCaseBuilder = new BubbleShowCaseBuilder(this) //Activity instance
                    .title(onBoardApiResponse.groupSection).disableCloseAction(true).image(mBottomNavigation.getMenu().getItem(1).getIcon()).backgroundColorResourceId(R.color.colorOnBoarding)
                    .textColor(ContextCompat.getColor(this, R.color.colorOnBoardingText)).listener(new CustomBubbleShowCaseListener(4)).targetView(mBottomNavigation.getChildAt(0).findViewById(1));
            if (totalRemaining > 1)
                bubbleShowCaseSequence.addShowCase(bubbleShowCaseBuilder);
            else
                bubbleShowCaseBuilder.show();
        }

        if (currentSelectedTab == 1 && mFab != null && mFab.getVisibility() == View.VISIBLE && !sessionManager.getGroupPostOnboardingTour()) {
            BubbleShowCaseBuilder bubbleShowCaseBuilder = new BubbleShowCaseBuilder(this) //Activity instance
                    .title(onBoardApiResponse.groupPostButton).disableCloseAction(true).highlightMode(BubbleShowCase.HighlightMode.VIEW_SURFACE).backgroundColorResourceId(R.color.colorOnBoarding)
                    .textColor(ContextCompat.getColor(this, R.color.colorOnBoardingText)).listener(new CustomBubbleShowCaseListener(5)).targetView(mFab);
            if (totalRemaining > 1)
                bubbleShowCaseSequence.addShowCase(bubbleShowCaseBuilder);
            else
                bubbleShowCaseBuilder.show();
        }

        if (mBottomNavigation.getMenu().size() > 2 && !sessionManager.getSpecialsPostOnboardingTour()) {
            BubbleShowCaseBuilder bubbleShowCaseBuilder = new BubbleShowCaseBuilder(this) //Activity instance
                    .title(onBoardApiResponse.specialsSection).disableCloseAction(true).image(mBottomNavigation.getMenu().getItem(2).getIcon()).backgroundColorResourceId(R.color.colorOnBoarding)
                    .textColor(ContextCompat.getColor(this, R.color.colorOnBoardingText)).listener(new CustomBubbleShowCaseListener(7)).targetView(mBottomNavigation.getChildAt(0).findViewById(2));
            if (totalRemaining > 1)
                bubbleShowCaseSequence.addShowCase(bubbleShowCaseBuilder);
            else
                bubbleShowCaseBuilder.show();
        }

        if (currentSelectedTab == 2 && mCategoriesTab != null && mCategoriesTab.getVisibility() == View.VISIBLE && !sessionManager.getSpecialCategoriesOnboardingTour()) {
            BubbleShowCaseBuilder bubbleShowCaseBuilder = new BubbleShowCaseBuilder(this) //Activity instance
                    .title(onBoardApiResponse.specialsCategories).disableCloseAction(true).highlightMode(BubbleShowCase.HighlightMode.VIEW_SURFACE).backgroundColorResourceId(R.color.colorOnBoarding)
                    .textColor(ContextCompat.getColor(this, R.color.colorOnBoardingText)).listener(new CustomBubbleShowCaseListener(8)).targetView(mCategoriesTab);
            if (totalRemaining > 1)
                bubbleShowCaseSequence.addShowCase(bubbleShowCaseBuilder);
            else
                bubbleShowCaseBuilder.show();
        }

        // The profile bubble targets the toolbar profile icon, and it appears only from the second
        // app open onward, matching getTotalShowCases.
        if (!sessionManager.getProfileIconOnboardingTour() && sessionManager.getAppOpenCount() > 1) {
            BubbleShowCaseBuilder bubbleShowCaseBuilder = new BubbleShowCaseBuilder(this) //Activity instance
                    .title(onBoardApiResponse.profileIcon).disableCloseAction(true).highlightMode(BubbleShowCase.HighlightMode.VIEW_SURFACE).textColor(ContextCompat.getColor(this, R.color.colorOnBoardingText)).backgroundColorResourceId(R.color.colorOnBoarding)
                    .listener(new CustomBubbleShowCaseListener(6)).targetView(profile);
            if (totalRemaining > 1)
                bubbleShowCaseSequence.addShowCase(bubbleShowCaseBuilder);
            else
                bubbleShowCaseBuilder.show();
        }

        // Runs the queued steps one after another. When a step was shown directly because only one
        // was pending, nothing was queued here.
        bubbleShowCaseSequence.show();
    }

    /**
     * Shows the success message above the bottom bar. The snackbar is anchored to the top of
     * bottom_navigation_bar so the bar does not cover it. It stays until the user taps Ok.
     */
    private void ugcPostSuccess() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_main_parent), successMessage, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Ok", v -> snackbar.dismiss());
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams();
        params.setAnchorId(R.id.bottom_navigation_bar);
        params.anchorGravity = Gravity.TOP;
        params.gravity = Gravity.TOP;
        snackbar.getView().setLayoutParams(params);
        snackbar.show();

    }

    /**
     * Only records the result. The message is shown later in onPostResume, once the activity is
     * fully resumed. A cancelled result or an unknown request code leaves the flag unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UGC_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            successMessage = getString(R.string.successful_ugc_posting);
            mReturningWithResult = true;
        }
        if (requestCode == PROFILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            successMessage = getString(R.string.successful_profile_posting);
            mReturningWithResult = true;
        }
    }

    /**
     * Only defers to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Views, listeners and shared objects are set up before the first fetch, because the fetch
     * callbacks use mFab, mLoadingLayout, mBottomNavigation and categoryModel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        mNavigationTabList = new ArrayList<>();
        compositeDisposable = new CompositeDisposable();
        categoryModel = new PostCategoryModel();
        mFab = findViewById(R.id.fab_add_ugc);
        sessionManager = SessionManager.getInstance();
        MyApplication myApplication = (MyApplication) getApplication();
        // Lets Mixpanel show a pending in-app notification for this user on top of this activity.
        myApplication.getMixpanel().getPeople().showNotificationIfAvailable(this);

        mBottomNavigation = findViewById(R.id.bottom_navigation_bar);
        mLoadingLayout = findViewById(R.id.layout_main_loading);
        mCategoriesTab = findViewById(R.id.tab_categories);
        mStoriesFrame = findViewById(R.id.content_frame);
        mBottomNavigation.setOnNavigationItemSelectedListener(itemSelectedListener);
        mCategoriesTab.addOnTabSelectedListener(tabSelectedListener);
        profile = findViewById(R.id.iv_user_profile);

        TextView tvSelectedDistrict = findViewById(R.id.tv_selected_district);
        TextView tvFeedback = findViewById(R.id.tv_feedback);
        TextView tvShareApp = findViewById(R.id.tv_share_app);
        TextView tvJoinUs = findViewById(R.id.tv_join_us);

        tvSelectedDistrict.setText(sessionManager.getKeyDistrictName());
        tvSelectedDistrict.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black, 0);
        tvFeedback.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_bubble_black, 0, 0, 0);
        tvJoinUs.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_badge_black_white, 0, 0, 0);
        tvShareApp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_share_black, 0, 0, 0);

        tvSelectedDistrict.setOnClickListener(v -> {
            Analytics.reportDistrictNameTapped();
            startActivity(new Intent(MainActivity.this, DistrictSelectionActivity.class));
        });

        tvFeedback.setOnClickListener(v -> {
            Analytics.reportSujhaavTapped();
            Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
            intent.putExtra(StringConstants.WEB_URL, StringConstants.JOT_FORM_FEEDBACK);
            startActivity(intent);
        });
        tvJoinUs.setOnClickListener(v -> {
            Analytics.reportJudiyeTapped();
            Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
            // The join form URL gets the user's phone number appended so the web form can identify
            // the user.
            intent.putExtra(StringConstants.WEB_URL, StringConstants.JOT_FORM_JOIN + sessionManager.getKeyUserData().getPhone());
            startActivity(intent);
        });

        tvShareApp.setOnClickListener(v -> {
            Analytics.reportAppShare();
            shareAppViaBranch();
        });

        // The request carries categoryModel, which setPostButtonConfig filled for the current tab.
        // The analytics event uses that tab's name, so currentSelectedTab must be set by the time
        // the fab can be tapped.
        mFab.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, UgcGenericActivity.class);
            intent.putExtra(StringConstants.POST_CATEGORY, categoryModel);
            Analytics.reportPostInitiated(mNavigationTabList.get(currentSelectedTab).getTabName());
            startActivityForResult(intent, UGC_REQUEST_CODE);
        });
        // A long press opens the district's post categories instead; a finished post answers the same.
        mFab.setOnLongClickListener(v -> {
            startActivityForResult(new Intent(MainActivity.this, PostCategoriesActivity.class), UGC_REQUEST_CODE);
            return true;
        });


        // The profile screen's OK result leads to the profile success message in onPostResume.
        profile.setOnClickListener(v -> startActivityForResult(new Intent(MainActivity.this, AddProfileActivity.class), PROFILE_REQUEST_CODE));

        // Picks up a StoriesFragment already in content_frame, such as one restored after the
        // activity was recreated. It is null on a fresh start.
        storiesFragment = (StoriesFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // While any tour step is pending the onboarding texts are fetched too.
        if (!sessionManager.getKeyNewsOnboardingTour() || !sessionManager.getNewsCategoriesOnboardingTour() ||
                !sessionManager.getNewsPostButtonOnboardingTour() || !sessionManager.getKeyUgcOnboardingTour() ||
                !sessionManager.getGroupPostOnboardingTour() || !sessionManager.getProfileIconOnboardingTour() ||
                !sessionManager.getSpecialsPostOnboardingTour() || !sessionManager.getSpecialCategoriesOnboardingTour())
            getDistrictTabsFirstTime();
        else
            getDistrictTabs();

        // Analytics for launches from a Mixpanel notification. The notification text arrives as an
        // intent extra.
        if (getIntent().getBooleanExtra(StringConstants.FROM_MIXPANEL_NOTIFICATION, false)) {
            Analytics.reportMixpanelFeedNotificationOpen(getIntent().getStringExtra(StringConstants.MIXPANEL_NOTIFICATION_MESSAGE));
        }

        // For a launch from an Atlas notification, the open is reported both to analytics and
        // through NotificationActionsReporter, using the same notification id.
        if (getIntent().getBooleanExtra(StringConstants.FROM_ATLAS_NOTIFICATION, false)) {
            String notificationId=getIntent().getStringExtra(StringConstants.NOTIFICATION_ID);
            Analytics.reportAtlasFeedNotificationOpen(notificationId, getIntent().getStringExtra(StringConstants.NOTIFICATION_TRIGGER));
            NotificationActionsReporter.notificationOpened(notificationId);
        }

    }

    /**
     * Disposing cancels pending tab and onboarding requests, so their callbacks do not touch this
     * activity's views after it is destroyed. Mixpanel is flushed so queued events are sent before
     * the screen goes away.
     */
    @Override
    protected void onDestroy() {
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        MyApplication myApplication = (MyApplication) getApplication();
        myApplication.getMixpanel().flush();

        super.onDestroy();
    }


    /**
     * Shows a result message at most once per result, because the flag is cleared every time this
     * runs. With no bottom bar (single-tab layout), a plain snack helper is used; otherwise the
     * anchored snackbar is shown above the bar.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mReturningWithResult) {
            if (mBottomNavigation.getVisibility() == View.GONE) {
                ActivityUtil.showMessageSnack(this, successMessage, R.id.layout_main_parent);
            } else {
                ugcPostSuccess();
            }
        }
        mReturningWithResult = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.reportHomePage();
    }

    /**
     * Inflates the custom view for one category tab, with its icon loaded by Glide from the given
     * URL and disk-cached automatically. The layout is inflated with a null parent because
     * TabLayout attaches it later through setCustomView.
     */
    public View createTabView(String title, String subtitle, String iconUrl) {

        View newTabView = LayoutInflater.from(this).inflate(R.layout.layout_top_tab_view, null);
        TextView tvTitle = newTabView.findViewById(R.id.tv_tab_title);
        TextView tvTitle2 = newTabView.findViewById(R.id.tv_tab_title2);
        ImageView logoImg = newTabView.findViewById(R.id.iv_tab_icon);
        GlideApp.with(this)
                .load(iconUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(logoImg);
        tvTitle.setText(title);

        // With no subtitle, the second line is hidden and the title's top padding is set to 0, so
        // a title-only tab does not keep the space meant for two lines.
        if (subtitle == null || subtitle.isEmpty()) {
            tvTitle.setPadding(tvTitle.getPaddingLeft(), 0, tvTitle.getPaddingRight(), tvTitle.getPaddingBottom());
            tvTitle2.setVisibility(View.GONE);
        } else {
            tvTitle2.setText(subtitle);
        }

        return newTabView;
    }

    /**
     * Turns both title lines white for the tab at the given position. If that tab or its custom
     * view is missing, the NullPointerException is caught and printed, and nothing is recoloured.
     */
    public void setSelectView(int tabPosition) {
        TabLayout.Tab tab = mCategoriesTab.getTabAt(tabPosition);

        try {
            TextView tvTitle = Objects.requireNonNull(Objects.requireNonNull(tab).getCustomView()).findViewById(R.id.tv_tab_title);
            TextView tvTitle2 = Objects.requireNonNull(tab.getCustomView()).findViewById(R.id.tv_tab_title2);
            tvTitle.setTextColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
            tvTitle2.setTextColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

    }

    /**
     * Sets both title lines back to black for the given position, with the same catch for a
     * missing tab or custom view as setSelectView.
     */
    public void setUnSelectView(int tabPosition) {
        TabLayout.Tab tabUnselect = mCategoriesTab.getTabAt(tabPosition);
        try {
            TextView tvTitleUn = Objects.requireNonNull(Objects.requireNonNull(tabUnselect).getCustomView()).findViewById(R.id.tv_tab_title);
            TextView tvTitle2Un = Objects.requireNonNull(tabUnselect.getCustomView()).findViewById(R.id.tv_tab_title2);
            tvTitleUn.setTextColor(getApplicationContext().getResources().getColor(R.color.colorBlack));
            tvTitle2Un.setTextColor(getApplicationContext().getResources().getColor(R.color.colorBlack));
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

    }

    /**
     * Each tour bubble gets its own listener whose bubbleId chooses which SessionManager flag to
     * set. Any interaction with the bubble marks that step done, so it is left out of later tours.
     * The bubble is dismissed here only for background and bubble clicks.
     */
    private class CustomBubbleShowCaseListener implements BubbleShowCaseListener {

        private int bubbleId;

        CustomBubbleShowCaseListener(int bubbleId) {
            this.bubbleId = bubbleId;
        }

        @Override
        public void onTargetClick(@NotNull BubbleShowCase bubbleShowCase) {
            setOnBoardingStatus();
        }

        @Override
        public void onCloseActionImageClick(@NotNull BubbleShowCase bubbleShowCase) {
            setOnBoardingStatus();

        }

        @Override
        public void onBackgroundDimClick(@NotNull BubbleShowCase bubbleShowCase) {
            setOnBoardingStatus();
            bubbleShowCase.dismiss();
        }

        @Override
        public void onBubbleClick(@NotNull BubbleShowCase bubbleShowCase) {
            setOnBoardingStatus();
            bubbleShowCase.dismiss();
        }

        // Marks the onboarding step shown by this bubble as completed
        private void setOnBoardingStatus() {
            // The mapping is 1 news section, 2 news categories, 3 news post button, 4 group
            // section, 5 group post button, 6 profile icon, 7 specials section and 8 specials
            // categories. An id outside 1 to 8 sets nothing.
            switch (bubbleId) {
                case 1:
                    sessionManager.setKeyNewsOnboardingTour();
                    break;
                case 2:
                    sessionManager.setNewsCategoriesTabsOnboardingTour();
                    break;
                case 3:
                    sessionManager.setNewsPostButtonOnboardingTour();
                    break;
                case 4:
                    sessionManager.setKeyUgcOnboardingTour();
                    break;
                case 5:
                    sessionManager.setGroupPostOnboardingTour();
                    break;
                case 6:
                    sessionManager.setProfileIconOnboardingTour();
                    break;
                case 7:
                    sessionManager.setSpecialsPostOnboardingTour();
                    break;
                case 8:
                    sessionManager.setSpecialCategoriesOnboardingTour();
            }
        }
    }
}
