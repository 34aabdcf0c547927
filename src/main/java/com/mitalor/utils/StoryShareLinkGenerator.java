package com.mitalor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mitalor.model.StoryModel;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

/**
 * Shares a story as a Branch link. The link carries the story id and the sharer (referrerId,
 * referrerPhone, source), which SplashScreenActivity reads back when the link opens the app, and
 * the feature naming the screen it was shared from. generalShare offers every app; otherwise the
 * link goes to Facebook when it is installed.
 */
public class StoryShareLinkGenerator {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private StoryShareLinkGenerator() {
    }

    public static void generate(Context context, StoryModel story, String feature, boolean generalShare) {
        SessionManager sessionManager = SessionManager.getInstance();
        // A neighbour's post has no title: its text is the script its card and screen show.
        String title = story.getTitle() == null || story.getTitle().isEmpty() ? story.getScript() : story.getTitle();
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("story/" + story.getStoryId())
                .setTitle(title)
                .setContentDescription(story.getDescription())
                .setContentImageUrl(story.getThumbnail())
                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("storyId", story.getStoryId())
                        .addCustomMetadata("referrerId", Integer.toString(sessionManager.getKeyUserId()))
                        .addCustomMetadata("referrerPhone", sessionManager.getKeyMobileNumber())
                        .addCustomMetadata("source", "android"));
        LinkProperties linkProperties = new LinkProperties()
                .setCampaign("SHARE STORY")
                .setFeature(feature)
                .setChannel(generalShare ? "share" : "facebook");

        // Without a short link (e.g. offline) Branch hands back its long form, or null.
        branchUniversalObject.generateShortUrl(context, linkProperties, (url, error) -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, title + (url != null ? "\n" + url : ""));
            if (!generalShare) {
                intent.setPackage(FACEBOOK_PACKAGE);
            }
            if (generalShare || intent.resolveActivity(context.getPackageManager()) == null) {
                intent = Intent.createChooser(intent.setPackage(null), null);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        });
    }
}
