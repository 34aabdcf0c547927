/*
 * Loads a web page from the launching intent's URL in a JavaScript-enabled WebView, under a header
 * that shows either a story creator or just a title. If the URL contains any of the three form
 * markers, feedbackForm is set and the creator photo and bio are hidden. Otherwise the parcelable
 * story model fills in the creator's name, bio and circular photo, and tapping the photo opens
 * that creator's profile.
 */
package com.mitalor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mitalor.GlideApp;
import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.StoryModel;
import com.mitalor.utils.Analytics;

public class WebviewActivity extends AppCompatActivity {
    /**
     * Set in onCreate when the URL contains a form marker; the join marker also changes the header
     * title.
     */
    private boolean feedbackForm = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        ImageView backButton = findViewById(R.id.iv_back);
        ImageView creatorImage = findViewById(R.id.iv_content_creator);
        TextView creatorName = findViewById(R.id.tv_content_creator_name);
        TextView creatorBio = findViewById(R.id.tv_content_creator_bio);

        backButton.setOnClickListener(v -> finish());

        // Default header text, replaced below by the join title or by the creator name.
        creatorName.setText(getString(R.string.title_activity_webView));

        String webUrl = getIntent().getStringExtra(StringConstants.WEB_URL);
        StoryModel storyModel = getIntent().getParcelableExtra(StringConstants.STORY_MODEL);

        // webUrl must be present, because contains is called on it with no null check.
        if (webUrl.contains(StringConstants.JOT_FORM_JOIN)) {
            creatorName.setText(getString(R.string.join_us));
            feedbackForm=true;
        }
        if (webUrl.contains(StringConstants.JOT_FORM_ABUSE) ||
                webUrl.contains(StringConstants.JOT_FORM_FEEDBACK)) {
            feedbackForm=true;
        }

        // In creator mode the story model must be present, since its fields are read directly.
        if (!feedbackForm) {
            creatorName.setText(storyModel.getCreator());
            creatorBio.setText(storyModel.getCreatorBio());
            GlideApp.with(WebviewActivity.this)
                    .load(storyModel.getCreatorProfilePic())
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(creatorImage);
        } else {
            creatorImage.setVisibility(View.GONE);
            creatorBio.setVisibility(View.GONE);
        }

        // The listener is set in both modes, but in form mode the image is hidden. A tap reports
        // the action to analytics, then opens ProfileActivity with the creator id.
        creatorImage.setOnClickListener(v -> {
            Analytics.reportStoryAction(storyModel, null, Analytics.StoryAction.PROFILE_PIC_TAPPED,Analytics.StoryActionSource.STORY_PAGE);

            Intent profile = new Intent(MyApplication.getAppContext(), ProfileActivity.class);
            profile.putExtra(StringConstants.USER_ID, storyModel.getCreatorId());
            startActivity(profile);
        });


        WebView webView = findViewById(R.id.webView_jot_form);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(webUrl);
        // Hides the progress bar once a loaded page's content becomes visible; no other WebView
        // behaviour is overridden.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                findViewById(R.id.progress_webbview).setVisibility(View.GONE);
            }
        });

    }
}
