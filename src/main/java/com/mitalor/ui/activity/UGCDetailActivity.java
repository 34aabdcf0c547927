/*
 * Shows one story fetched by the id in the launching intent, hosting a story detail fragment or a
 * video fragment depending on whether the story is user generated. Both onCreate and onNewIntent
 * go through getIntentsAndPerformAction, which reloads every intent-derived field and starts the
 * network load. On success, populateUI adds the fragment and sends one analytics event. The
 * fragments call back through the listener methods to post actions and comments and to navigate,
 * and every request is held in one CompositeDisposable that is disposed in onDestroy.
 * onBackPressed uses the same intent flags to choose how to leave.
 */
package com.mitalor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.IndividualStoryResponseModel;
import com.mitalor.model.StoryModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.ui.fragment.StoryDetailFragment;
import com.mitalor.ui.fragment.VideoFragment;
import com.mitalor.utils.ActivityUtil;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.ConnectionManager;
import com.mitalor.utils.NotificationActionsReporter;
import com.mitalor.utils.SessionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * Implements both fragment listeners, so callbacks arrive here whichever fragment populateUI
 * added.
 */
public class UGCDetailActivity extends AppCompatActivity
        implements StoryDetailFragment.StoryFragmentInteractionListener,
        VideoFragment.VideoFragmentInteractionListener {
    private static final String TAG = "UGCDetailActivity";
    private FrameLayout mContainer;
    private RelativeLayout mLoadingLayout;
    private ProgressBar mProgressBar;
    private CompositeDisposable compositeDisposable;
    private StoryDetailFragment storyDetailFragment;
    /**
     * Entry-source flags. populateUI reports at most one of them, checked in declaration order,
     * and onBackPressed treats any of them being true as an entry from outside the normal screen
     * flow.
     */
    private boolean fromBranchDeepLink, fromFirebaseNotification, fromMixpanelNotification, fromAtlasNotification;
    /**
     * Intent extras that stay null when absent, and are overwritten by each new intent.
     */
    private String storyId, branchSource, branchChannel, branchCampaign, branchFeature, referrerId, referrerPhone,
            notificationId, notificationTrigger, mixpanelMessage;
    /**
     * fromFeed suppresses the "click" action after loading; fromComment is only forwarded to the
     * story detail fragment.
     */
    private boolean fromComment, fromFeed;
    /**
     * Caller's list position, -1 when not supplied; any other value makes back return the story as
     * an activity result.
     */
    private int adapterPosition;
    /**
     * Assigned only after a successful load, so it is null until then; incrementCommentCount and
     * the back result both read it.
     */
    private StoryModel storyModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugcdetail);

        mContainer = findViewById(R.id.layout_story_container);
        mLoadingLayout = findViewById(R.id.layout_story_loading);
        mProgressBar = findViewById(R.id.loader_story);
        // Must exist before the next line, because the load started there is added to it
        // immediately.
        compositeDisposable = new CompositeDisposable();

        getIntentsAndPerformAction(getIntent());
    }

    @Override
    protected void onStop() {
        // The keep-screen-on flag is held only while the activity is visible: added in onStart,
        // cleared here.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // clear all the subscriptions
        if (!compositeDisposable.isDisposed()) compositeDisposable.dispose();

        // Flush mixpanel events
        ((MyApplication) getApplication()).getMixpanel().flush();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Clears the previous story's fragments so the one added by populateUI for the new intent
        // doesn't stack on top. The storyDetailFragment field still points at the removed fragment
        // until a new one is created.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            ActivityUtil.removeFragmentFromActivity(getSupportFragmentManager(), fragment);

        // get the new intent
        getIntentsAndPerformAction(intent);
    }

    private void getIntentsAndPerformAction(Intent intent) {
        // Every field is reassigned, so nothing from an earlier intent survives; missing booleans
        // become false and a missing position becomes -1.
        storyId = intent.getStringExtra(StringConstants.STORY_ID);
        mixpanelMessage = intent.getStringExtra(StringConstants.MIXPANEL_NOTIFICATION_MESSAGE);
        fromComment = intent.getBooleanExtra(StringConstants.FROM_COMMENT, false);
        fromFeed = intent.getBooleanExtra(StringConstants.FROM_FEED, false);
        adapterPosition = intent.getIntExtra(StringConstants.POSITION, -1);
        notificationId = intent.getStringExtra(StringConstants.NOTIFICATION_ID);
        notificationTrigger = intent.getStringExtra(StringConstants.NOTIFICATION_TRIGGER);
        referrerPhone = intent.getStringExtra(StringConstants.REFERRER_PHONE);
        referrerId = intent.getStringExtra(StringConstants.REFERRER_ID);
        branchSource = intent.getStringExtra(StringConstants.BRANCH_SOURCE);
        branchChannel = intent.getStringExtra(StringConstants.BRANCH_CHANNEL);
        branchCampaign = intent.getStringExtra(StringConstants.BRANCH_CAMPAIGN);
        branchFeature = intent.getStringExtra(StringConstants.BRANCH_FEATURE);
        fromBranchDeepLink = intent.getBooleanExtra(StringConstants.FROM_BRANCH_DEEP_LINK, false);
        fromFirebaseNotification = intent.getBooleanExtra(StringConstants.FROM_FIREBASE_NOTIFICATION, false);
        fromMixpanelNotification = intent.getBooleanExtra(StringConstants.FROM_MIXPANEL_NOTIFICATION, false);
        fromAtlasNotification = intent.getBooleanExtra(StringConstants.FROM_ATLAS_NOTIFICATION, false);

        getIndividualStory(storyId);
    }

    private void incrementCommentCount() {
        // Only changes the local model; the server count was already updated by the comment
        // request that triggers this.
        int comments = storyModel.getComments();
        comments += 1;
        storyModel.setComments(comments);
    }

    @Override
    public void backPressed() {
        onBackPressed();
    }

    @Override
    public void commented(String comment) {
        postUserComment(comment);
    }

    @Override
    public void postAction(String storyId, String action) {
        // Fire-and-forget: runs on the io scheduler with no observeOn, and both handlers are
        // empty, so the result and any failure are ignored.
        compositeDisposable.add(RetrofitClient.getApiService().postStoryAction(storyId, action)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        responseBody -> {
                        },
                        throwable -> {
                        }));
    }

    @Override
    public void videoPostAction(String storyId, String action) {
        // Same request and handling as postAction, reached from the video fragment instead.
        compositeDisposable.add(RetrofitClient.getApiService().postStoryAction(storyId, action)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        responseBody -> {
                        },
                        throwable -> {
                        }));
    }

    private void getIndividualStory(String storyId) {
        compositeDisposable.add(RetrofitClient.getUgcApiService().getStoryById(storyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // doOnSubscribe sits below subscribeOn, so it runs on the thread that
                    // subscribes, which is the main thread here (onCreate, onNewIntent or the
                    // reload action). The loader therefore shows before the io work starts.
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                })
                .subscribe(
                        (IndividualStoryResponseModel response) -> {
                            // Hides the loading layout before the fragment is added into the
                            // container.
                            mLoadingLayout.setVisibility(View.GONE);

                            // report the story click only if the story was not opened from the feed
                            if (!fromFeed)
                                postAction(storyId, "click");

                            // populate ui
                            populateUI(response);
                        }, throwable -> {
                            // The loading layout stays visible on failure; the reload action calls
                            // getIndividualStory again, whose doOnSubscribe shows the progress bar
                            // again.
                            mProgressBar.setVisibility(View.GONE);
                            String errorMessage;
                            // A reachable network means the failure came from the request itself,
                            // so the general message is used; otherwise the no-internet message.
                            if (ConnectionManager.isNetworkAvailable())
                                errorMessage = getString(R.string.general_error);
                            else errorMessage = getString(R.string.no_internet);
                            showError(errorMessage);
                            Log.e(TAG, "Error " + throwable.getLocalizedMessage());
                        }));
    }

    @Override
    public void videoComment() {
        // Uses the activity's storyId field, i.e. the id from the latest intent.
        Intent intent = new Intent(UGCDetailActivity.this, CommentsActivity.class);
        intent.putExtra(StringConstants.STORY_ID, storyId);
        startActivity(intent);
    }

    @Override
    public void videoBackPressed() {
        onBackPressed();
    }

    private void populateUI(IndividualStoryResponseModel response) {
        storyModel = response.getStory();
        // A user-generated story gets the whole response plus fromComment. Any other story goes to
        // the video fragment with only the story model and index 0.
        if (storyModel.isUgc()) {
            // populate the ui
            storyDetailFragment = StoryDetailFragment.newInstance(response, fromComment);
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), storyDetailFragment, mContainer.getId());
        } else {
            // show the story in the video fragment
            VideoFragment videoFragment = VideoFragment.newInstance(storyModel, 0);
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), videoFragment, mContainer.getId());
        }

        // report how the story was opened
        if (fromBranchDeepLink)
            Analytics.reportStoryBranchLinkOpen(referrerId, referrerPhone, branchSource, branchChannel,
                    branchCampaign, branchFeature, storyModel);
        else if (fromFirebaseNotification)
            Analytics.reportFirebaseStoryNotificationOpen(storyModel);
        else if (fromMixpanelNotification)
            Analytics.reportMixpanelStoryNotificationOpen(storyModel, mixpanelMessage);
        else if (fromAtlasNotification) {
            Analytics.reportAtlasStoryNotificationOpen(storyModel, notificationId, notificationTrigger);
            // Only the atlas path also reports the open against the notification id.
            NotificationActionsReporter.notificationOpened(notificationId);
        } else
            Analytics.reportStoryScreenShown(storyModel);
    }

    private void postUserComment(String comment) {
        // Posts against the storyId field, so a comment always targets the story currently loaded.
        compositeDisposable.add(RetrofitClient.getUgcApiService().postStoryComment(storyId, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (ResponseBody response) -> {
                            // update the comment count
                            if (storyDetailFragment.isAdded())
                                incrementCommentCount();
                        }, throwable -> {
                            // A 403 response is taken as the user being blocked: it shows a snack
                            // and returns without logging. Every other failure is only logged.
                            if (throwable instanceof HttpException
                                    && ((HttpException) throwable).code() == 403) {
                                ActivityUtil.showMessageSnack(UGCDetailActivity.this,
                                        "User Blocked: Contact editor@support.example", R.id.layout_story_parent);
                                return;
                            }
                            Log.e(TAG, "Error " + throwable.getLocalizedMessage());
                        }));
    }

    private void showError(String message) {
        // The indefinite snackbar stays until the user acts on it; its reload action re-runs the
        // load with the current storyId.
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_story_parent), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.YELLOW);
        // Looks up the design library's own snackbar_text view to recolour the message.
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setAction(getString(R.string.reload), v -> getIndividualStory(storyId));
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        // After a deep-link or notification entry, back starts a screen chosen from session state.
        // An unverified user goes to the intro slider. A verified user with neither profile flag
        // goes to the basic profile screen. A district id of 0 leads to district selection.
        // Otherwise the main screen opens.
        if (fromFirebaseNotification || fromBranchDeepLink || fromAtlasNotification
                || fromMixpanelNotification) {
            Intent intent;
            if (SessionManager.getInstance().getKeyVerifiedUser()) {
                if (!SessionManager.getInstance().getKeyBasicProfileAdded()
                        && !SessionManager.getInstance().getKeyProfileAdded()) {
                    intent = new Intent(getApplicationContext(), AddBasicProfileActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else if (SessionManager.getInstance().getKeyDistrictId() == 0) {
                    // Unlike the other targets, district selection is started without
                    // FLAG_ACTIVITY_CLEAR_TOP.
                    intent = new Intent(getApplicationContext(), DistrictSelectionActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            } else {
                intent = new Intent(getApplicationContext(), IntroSliderActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        } else if (adapterPosition != -1) {
            // When opened from a list, the possibly updated story model (for example its comment
            // count) and its position go back to the caller with RESULT_OK.
            Intent intent = new Intent();
            intent.putExtra(StringConstants.STORY_MODEL, storyModel);
            intent.putExtra(StringConstants.POSITION, adapterPosition);
            setResult(Activity.RESULT_OK, intent);
        } else {
            super.onBackPressed();
            // super.onBackPressed already finishes the activity, so return skips the finish below.
            return;
        }
        // Reached only from the two branches above, which start a screen or set a result but don't
        // finish the activity themselves.
        finish();
    }
}
