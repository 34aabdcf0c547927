/*
 * Shows a story's comments and posts new ones. onCreate loads the story with getStoryById, which
 * fills storyModel and the comment list the adapter reads; postComment appends locally and posts,
 * raising storyModel's comment count on success; onBackPressed returns storyModel with the feed
 * position so the caller can update that one item. A user without a profile is sent to
 * AddBasicProfileActivity with the text instead of posting here.
 */
package com.mitalor.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.CommentModel;
import com.mitalor.model.IndividualStoryResponseModel;
import com.mitalor.model.StoryModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.ui.adapter.StoryCommentsAdapter;
import com.mitalor.utils.ActivityUtil;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.ConnectionManager;
import com.mitalor.utils.SessionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.HttpException;

/**
 * The comments of the story in the "storyId" extra, and a box to post one. Started from the feed
 * with a "position" extra, it hands the story with its new comment count back on Back.
 */
public class CommentsActivity extends AppCompatActivity {

    private static final String TAG = "CommentsActivity";

    private String storyId;
    private int adapterPosition;
    /**
     * Null until getComments succeeds; it is returned on Back as it is, so a caller may receive
     * null if loading failed.
     */
    private StoryModel storyModel;
    /**
     * Shared with the adapter, so it is changed in place and not replaced; the adapter must be
     * notified after each change.
     */
    private List<CommentModel> mCommentList = new ArrayList<>();
    private StoryCommentsAdapter mStoryCommentsAdapter;
    private RecyclerView mComments;
    private EditText mCommentText;
    private ProgressBar mProgressBar;
    private SessionManager sessionManager;
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_comments);
        }

        // Every request on this screen uses this id; a missing extra leaves it null.
        storyId = getIntent().getStringExtra(StringConstants.STORY_ID);
        // -1 means not started from a feed position, so no result is returned.
        adapterPosition = getIntent().getIntExtra(StringConstants.POSITION, -1);
        sessionManager = SessionManager.getInstance();
        compositeDisposable = new CompositeDisposable();

        mComments = findViewById(R.id.rv_comments);
        mCommentText = findViewById(R.id.et_comment_text);
        mProgressBar = findViewById(R.id.loader_comments);
        mStoryCommentsAdapter = new StoryCommentsAdapter(this, mCommentList);
        mComments.setAdapter(mStoryCommentsAdapter);

        findViewById(R.id.btn_post_comment).setOnClickListener(v -> postComment());

        getComments();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops pending loads and posts from updating a destroyed screen.
        if (!compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        ((MyApplication) getApplication()).getMixpanel().flush();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the action bar takes the same path as Back, so the result is returned either way.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed so it is in place when the activity
        // finishes.
        if (adapterPosition != -1) {
            Intent intent = new Intent();
            intent.putExtra(StringConstants.STORY_MODEL, storyModel);
            intent.putExtra(StringConstants.POSITION, adapterPosition);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    private void getComments() {
        // Also run by the Reload action in showError, so each call clears and refills the list
        // rather than appending.
        compositeDisposable.add(RetrofitClient.getUgcApiService().getStoryById(storyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mProgressBar.setVisibility(View.VISIBLE))
                .doAfterTerminate(() -> mProgressBar.setVisibility(View.GONE))
                .subscribe((IndividualStoryResponseModel response) -> {
                    storyModel = response.getStory();
                    // As on the story screen, comments are listed only while commenting is
                    // enabled; otherwise the input is hidden too.
                    if (storyModel.getCommentingEnabled()) {
                        mCommentList.clear();
                        // Only the server's comments are shown; the previous contents, including
                        // local additions, are cleared first.
                        mCommentList.addAll(response.getComments());
                        mStoryCommentsAdapter.setStoryModel(storyModel);
                        mStoryCommentsAdapter.notifyDataSetChanged();
                    } else {
                        // With commenting off, the story is still kept in storyModel for the
                        // result on Back.
                        findViewById(R.id.layout_comment_input).setVisibility(View.GONE);
                    }
                }, throwable -> {
                    showError(ConnectionManager.isNetworkAvailable()
                            ? getString(R.string.general_error)
                            : getString(R.string.no_internet));
                    Log.e(TAG, "Error " + throwable.getLocalizedMessage());
                }));
    }

    /**
     * A user with no profile, basic or full, goes to the basic profile with the text, which is
     * posted from there. Otherwise the comment is listed at once and then posted; the
     * story's count rises when the post succeeds.
     */
    private void postComment() {
        String commentText = mCommentText.getText().toString().trim();
        // The icon tap is reported even for empty input; only non-empty text counts as submitted.
        Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.COMMENT_SUBMIT_ICON_TAPPED, Analytics.StoryActionSource.STORY_PAGE);
        if (commentText.isEmpty()) {
            return;
        }
        Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.COMMENT_SUBMITTED, Analytics.StoryActionSource.STORY_PAGE);

        // Either profile flag is enough to comment directly.
        if (!sessionManager.getKeyBasicProfileAdded() && !sessionManager.getKeyProfileAdded()) {
            Intent intent = new Intent(MyApplication.getAppContext(), AddBasicProfileActivity.class);
            intent.putExtra(StringConstants.STORY_ID, storyId);
            intent.putExtra(StringConstants.COMMENT, commentText);
            intent.putExtra(StringConstants.FROM_COMMENT, true);
            // The text is not kept here; the profile screen posts it after saving the profile.
            startActivity(intent);
            return;
        }

        // Input is cleared and the keyboard hidden before the network call, so the comment appears
        // posted at once.
        mCommentText.setText(null);
        mCommentText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentText.getWindowToken(), 0);
        // The local entry uses the stored session user as author; it stays in the list even if the
        // post fails.
        mCommentList.add(new CommentModel(commentText, sessionManager.getKeyUserData()));
        // Notifying only the inserted row keeps the rest of the list from rebinding.
        mStoryCommentsAdapter.notifyItemInserted(mCommentList.size() - 1);
        mComments.scrollToPosition(mCommentList.size() - 1);

        // Posted with the same trimmed text that was listed.
        compositeDisposable.add(RetrofitClient.getUgcApiService().postStoryComment(storyId, commentText)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The count changes only in this local model; the feed sees it through the
                    // result set in onBackPressed.
                    if (storyModel != null)
                        storyModel.setComments(storyModel.getComments() + 1);
                }, throwable -> {
                    // A 403 means the user is blocked; any other failure is only logged.
                    if (throwable instanceof HttpException
                            && ((HttpException) throwable).code() == 403) {
                        ActivityUtil.showMessageSnack(CommentsActivity.this,
                                "User Blocked: Contact editor@support.example", R.id.layout_comments_parent);
                        return;
                    }
                    Log.e(TAG, "Error " + throwable.getLocalizedMessage());
                }));
    }

    /**
     * Indefinite snackbar with a Reload action that calls getComments again; the text colour is
     * set through the design library's snackbar_text view.
     */
    private void showError(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_comments_parent),
                message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.YELLOW);
        TextView snackTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        snackTextView.setTextColor(Color.WHITE);
        snackbar.setAction(getString(R.string.reload), view -> getComments());
        snackbar.show();
    }
}
