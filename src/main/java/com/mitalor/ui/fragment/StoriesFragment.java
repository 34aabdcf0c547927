/*
 * Shows a paged feed of stories in a swipe-to-refresh list and turns the list's row actions into
 * network calls or other screens. onCreate reads the feed URL, query string and commenting flag
 * that newInstance stored. onViewCreated builds the adapter over the shared mStoryList, attaches
 * the scroll and refresh listeners and asks for the first page. getStoriesFeed is the one loader:
 * it appends each page, advances pageCount and, on a first or refreshed load, clears old items and
 * may prompt for an app update. Results from the detail, comments and contact-chooser screens
 * return through onActivityResult, which patches the affected row in place.
 */
package com.mitalor.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.AppVersionModel;
import com.mitalor.model.StoryModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.ui.activity.CommentsActivity;
import com.mitalor.ui.activity.DrumRollContactChooserActivity;
import com.mitalor.ui.activity.MediaViewerActivity;
import com.mitalor.ui.activity.UGCDetailActivity;
import com.mitalor.ui.adapter.StoriesAdapter;
import com.mitalor.utils.ActivityUtil;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.SessionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import retrofit2.HttpException;

public class StoriesFragment extends Fragment implements StoriesAdapter.StoryAdapterListener, DrumRollDialog.DrumRollDialogActionListener {

    /**
     * Argument keys written by newInstance and read back in onCreate; changing a key on only one
     * side silently drops that argument.
     */
    private static final String ARG_STORY_URL = "storyUrl";
    private static final String ARG_COMMENTING_ENABLED = "commentingEnabled";
    private static final String ARG_QUERY_PARAMETERS = "queryParameters";

    private static final String TAG = "StoriesFragment";
    /**
     * Request codes that let onActivityResult tell a detail or comments return (77) from a
     * contact-chooser return (99).
     */
    private static final int DETAIL_REQUEST = 77;
    private static final int DRUM_REQUEST = 99;

    /**
     * True while a page request is in flight; callers set it before or right after calling
     * getStoriesFeed, and its doAfterTerminate clears it, so the scroll listener cannot start a
     * duplicate request.
     */
    private boolean loading;
    /**
     * Starts at the maximum so the scroll check passes before any response has reported the real
     * page count.
     */
    private int totalPages = Integer.MAX_VALUE;

    /**
     * Working values for the scroll listener, recomputed on every scroll event.
     */
    private int visibleThreshold;
    private int totalItemCount;
    private int lastVisibleItem;

    private SwipeRefreshLayout mRefreshStories;
    private ProgressBar mProgressBar;

    private String storyUrl;
    private String queryParameters;
    private boolean commentsEnabled;

    private SessionManager sessionManager;

    /**
     * List holding the stories shown in the feed.
     */
    private ArrayList<StoryModel> mStoryList = new ArrayList<>();
    private StoriesAdapter mStoryAdapter;
    private RecyclerView stories;

    /**
     * Used to check if the data is being loaded for first time or not.
     */
    private boolean isLoadingFirstTime = true;

    /**
     * 1-based number of the next page to request; it grows only after a successful response, so a
     * failed page is asked for again on the next qualifying scroll.
     */
    private int pageCount = 1;

    private CompositeDisposable compositeDisposable;
    /**
     * Row of the last drum-roll click, kept so a contact-chooser result can raise that row's
     * count.
     */
    private int adapterPosition;
    private int versionCode;

    public StoriesFragment() {
        // Required empty public constructor
    }

    /**
     * Fetches page pageCount for the stored URL and query string on the io scheduler and handles
     * the reply on the main thread; the subscription goes into compositeDisposable so clearing it
     * in onDestroyView drops late replies.
     */
    private void getStoriesFeed() {
        /**
         * Data gets loaded only from the retrofit.
         */
        compositeDisposable.add(RetrofitClient.getUgcApiService()
                .getStoriesFeed(storyUrl, queryParameters, versionCode, pageCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // The view checks guard against touching widgets once the fragment is no
                    // longer attached.
                    if (isAdded()) {
                        showLoader();
                        // Disabling resets the layout and hides its spinner, so a pull's own
                        // load keeps it; no second pull starts while it is refreshing.
                        if (!mRefreshStories.isRefreshing()) {
                            mRefreshStories.setEnabled(false);
                        }
                    }
                })
                .doAfterTerminate(() -> {
                    // Runs after both success and error, so the refresh layout is re-enabled,
                    // spinners hidden and loading reset in either case.
                    if (isAdded()) {
                        mRefreshStories.setEnabled(true);
                        hideLoader();
                        loading = false;
                    }
                })
                .subscribe(storiesResponseModel -> {
                            AppVersionModel versionModel = storiesResponseModel.getVersionModel();
                            // Set for the initial load and after a pull-to-refresh; only then is
                            // the version checked and the old list discarded.
                            if (isLoadingFirstTime) {
                                // A forced update gets a dialog with no skip button; an optional
                                // one adds a skip button.
                                if (versionModel.isUpdateAvailable()) {
                                    if (versionModel.isForceUpdate()) {
                                        showUpdateDialog(false);
                                    } else {
                                        showUpdateDialog(true);
                                    }
                                }

                                // It is loading first time, remove previously saved data.
                                mStoryList.clear();
                                isLoadingFirstTime = false;
                            }
                            // Later pages append: a first page of 10 stories followed by a second
                            // page of 10 leaves 20 in the list the adapter shares.
                            mStoryList.addAll(storiesResponseModel.getStories());

                            mStoryAdapter.notifyDataSetChanged();

                            // Bounds scroll loading: once pageCount passes this value the scroll
                            // listener stops requesting.
                            totalPages = storiesResponseModel.getTotalPages();

                            // pageCount still holds the page just loaded here, so loading page 3
                            // reports 2 and page 1 reports nothing.
                            if (pageCount > 1) {
                                Analytics.reportPageScroll(pageCount - 1);
                            }

                            pageCount = pageCount + 1;
                        }, e -> {
                            // Errors are only logged; pageCount and the list stay as they were.
                            if (e != null) {
                                Log.e(TAG, "Error " + e.getLocalizedMessage());
                            }
                        }
                )
        );
    }

    /**
     * Called when a load ends, stopping the pull spinner if it runs and hiding the centre progress
     * bar.
     */
    private void hideLoader() {
        if (mRefreshStories.isRefreshing()) {
            mRefreshStories.setRefreshing(false);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param storyUrl         Url to be loaded for the stories.
     * @param commentingEnable Whether comments are enabled or not.
     * @param queryParameter   Query parameters passed with the feed request.
     * @return A new instance of fragment StoriesFragment.
     */
    public static StoriesFragment newInstance(String storyUrl, boolean commentingEnable, String queryParameter) {
        StoriesFragment fragment = new StoriesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STORY_URL, storyUrl);
        args.putBoolean(ARG_COMMENTING_ENABLED, commentingEnable);
        args.putString(ARG_QUERY_PARAMETERS, queryParameter);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes any dialog already shown under the same tag before showing a new one, and adds the
     * transaction to the back stack so Back closes it.
     */
    private void showDrumRollDialog(String storyId) {
        DrumRollDialog drumRollDialog = DrumRollDialog.newInstance(storyId);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("drum_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        drumRollDialog.show(ft, "drum_dialog");
    }

    /**
     * The centre bar shows only for a first or refreshed load that was not started by a pull, so a
     * pull shows just the swipe spinner and later pages show neither.
     */
    private void showLoader() {
        if (isLoadingFirstTime && !mRefreshStories.isRefreshing()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without skip, the single button opens the store listing, and setCancelable(false) stops Back
     * or an outside touch from closing the dialog.
     */
    private void showUpdateDialog(boolean canSkip) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setTitle(R.string.update)
                    .setMessage(R.string.update_app)
                    .setCancelable(false)
                    .setPositiveButton(R.string.update_text, (dialog, which) -> {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.mitalor")));
                    });

            if (canSkip) {
                builder.setNegativeButton(R.string.skip, (dialog, which) -> dialog.dismiss());
            }

            builder.show();
        }
    }

    /**
     * With drum roll already activated in the session, the action is posted and the count raised
     * at once, before the server answers; otherwise the dialog is shown, and its OK leads to the
     * contact chooser.
     */
    @Override
    public void drumRollClicked(String storyId, int adapterPosition) {
        this.adapterPosition = adapterPosition;
        if (sessionManager.isDrumRollActivated()) {
            postAction(storyId, "drum_roll");
            mStoryAdapter.increaseDrumCount(this.adapterPosition);
        } else {
            showDrumRollDialog(storyId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return with a position and a story model can patch a row.
        if (requestCode == DETAIL_REQUEST && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                int position = data.getIntExtra(StringConstants.POSITION, -1);
                StoryModel storyModel = data.getParcelableExtra(StringConstants.STORY_MODEL);
                // The position is bounds-checked because the list may have been refreshed and
                // shortened while the other screen was open.
                if (position != -1 && mStoryList.size() > position && storyModel != null) {
                    // The whole model is replaced and the row redrawn only when its comment count,
                    // liked state or drum-roll count differ from the returned copy.
                    if (mStoryList.get(position).getComments() != storyModel.getComments() ||
                            mStoryList.get(position).isLiked() != storyModel.isLiked() ||
                            mStoryList.get(position).getDrumrolls() != storyModel.getDrumrolls()) {
                        mStoryList.set(position, storyModel);
                        mStoryAdapter.notifyItemChanged(position);
                    }
                }
            }
        }

        // A successful chooser return raises the count of the row saved in drumRollClicked, if
        // that row still exists.
        if (requestCode == DRUM_REQUEST && resultCode == Activity.RESULT_OK && adapterPosition < mStoryList.size()) {
            mStoryAdapter.increaseDrumCount(adapterPosition);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            storyUrl = getArguments().getString(ARG_STORY_URL);
            commentsEnabled = getArguments().getBoolean(ARG_COMMENTING_ENABLED);
            queryParameters = getArguments().getString(ARG_QUERY_PARAMETERS);
        }

        // Created here rather than with the view so it lasts as long as the fragment and can be
        // reused by each new view.
        compositeDisposable = new CompositeDisposable();
        versionCode = 80;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stories_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cleared, not disposed: the fragment outlives its view and a new view loads again.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        // Detaching the adapter lets the RecyclerView release its row views.
        stories.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDrumRollDialogDismissed() {

    }

    @Override
    public void onDrumRollDialogOkPressed(String storyId) {
        // The chooser's result returns under DRUM_REQUEST, where the saved row's count is raised.
        Intent i = new Intent(getActivity(), DrumRollContactChooserActivity.class);
        i.putExtra(StringConstants.STORY_ID, storyId);
        startActivityForResult(i, DRUM_REQUEST);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRefreshStories = view.findViewById(R.id.swipe_refresh_stories);
        mProgressBar = view.findViewById(R.id.progress_story_feed);
        sessionManager = SessionManager.getInstance();

        // The adapter holds mStoryList itself, so appends and clears in getStoriesFeed show up
        // after notifyDataSetChanged.
        mStoryAdapter = new StoriesAdapter(getActivity(), mStoryList, commentsEnabled, this);


        stories = view.findViewById(R.id.rv_stories);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        stories.setLayoutManager(linearLayoutManager);

        // Set the adapter

        stories.setItemAnimator(new DefaultItemAnimator());
        stories.setAdapter(mStoryAdapter);
        stories.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                // With 20 items the threshold is 14, so the next page is requested once the last
                // visible position reaches 6.
                visibleThreshold = (int) (0.7 * totalItemCount);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Loads only when no request is running, the threshold is reached and pages
                // remain.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && pageCount <= totalPages) {
                    getStoriesFeed();
                    // Set right after the call; completion callbacks run later on the main thread,
                    // so this cannot overwrite their reset.
                    loading = true;
                }
            }
        });

        mRefreshStories.setOnRefreshListener(() -> {
            // Restarting at page 1 with the first-load flag makes the reply replace the list
            // instead of appending to it.
            isLoadingFirstTime = true;
            pageCount = 1;
            // Set as for a scroll load, so scrolling meanwhile asks for no second first page.
            loading = true;
            Analytics.reportPageRefresh();
            getStoriesFeed();
        });
        // The initial load is marked as running so early scroll events do not request page 1
        // again.
        loading = true;
        getStoriesFeed();
    }

    /**
     * Posts a row action; only a successful drum_roll shows a toast, and errors are ignored.
     */
    @Override
    public void postAction(String storyId, String action) {
        compositeDisposable.add(RetrofitClient.getApiService()
                .postStoryAction(storyId, action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                            if (action.equals("drum_roll")) {
                                Toast.makeText(getActivity(), getString(R.string.message_drum_roll_success), Toast.LENGTH_SHORT).show();
                            }
                        },
                        e -> {
                        }));
    }

    @Override
    public void postComment(String comment, String storyId, int position) {
        // Hides the keyboard before posting the comment.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        compositeDisposable.add(RetrofitClient.getUgcApiService()
                .postStoryComment(storyId, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                        },
                        e -> {
                            // A 403 reply shows a blocked-user message in the comment layout,
                            // while other errors are only logged; success changes nothing in the
                            // list.
                            if (e instanceof HttpException && ((HttpException) e).code() == 403) {
                                ActivityUtil.showMessageSnack(getActivity(), "User Blocked: Contact editor@mail.example", R.id.layout_comment_parent);
                            } else {
                                Log.e(TAG, "Error " + e.getLocalizedMessage());
                            }
                        }));
    }

    /**
     * The row position travels with the request so a DETAIL_REQUEST result can patch that row.
     */
    @Override
    public void viewComment(String storyId, int position) {
        Intent i = new Intent(getActivity(), CommentsActivity.class);
        i.putExtra(StringConstants.STORY_ID, storyId);
        i.putExtra(StringConstants.POSITION, position);
        startActivityForResult(i, DETAIL_REQUEST);
    }

    @Override
    public void viewDetail(String storyId, boolean showComment, int position) {
        // Marks the launch as coming from the feed and says whether to open at the comments; the
        // position lets the result patch the row.
        Intent intent = new Intent(getActivity(), UGCDetailActivity.class);
        intent.putExtra(StringConstants.STORY_ID, storyId);
        intent.putExtra(StringConstants.FROM_COMMENT, showComment);
        intent.putExtra(StringConstants.FROM_FEED, true);
        intent.putExtra(StringConstants.POSITION, position);

        startActivityForResult(intent, DETAIL_REQUEST);
    }

    @Override
    public void viewMedia(StoryModel storyModel, int position) {
        // The full-screen open is reported to analytics before the viewer starts.
        Analytics.reportStoryAction(storyModel, null,
                Analytics.StoryAction.UGC_MEDIA_FULL_SCREEN_OPENED, Analytics.StoryActionSource.STORY_PAGE);

        // Started without a result request, so nothing from the media viewer flows back into the
        // list.
        Intent i = new Intent(MyApplication.getAppContext(), MediaViewerActivity.class);
        i.putExtra(StringConstants.STORY_MODEL, storyModel);
        i.putExtra(StringConstants.POSITION, position);
        startActivity(i);
    }
}
