/*
 * Holds string and int constants shared across the app. They include extra and bundle key names,
 * notification payload fields, link parameter names, form addresses, storage names, directory
 * names and two result codes. The private constructor prevents instances, so every member is
 * reached statically.
 */
package com.mitalor.constants;

public class StringConstants {

    private StringConstants() {
    }

    /**
     * Only RECEIVER is built from this prefix. The ADDRESS_DATA, LOCATION_DATA_EXTRA and
     * RESULT_DATA_KEY values spell the same prefix out literally, so changing this value does not
     * change them.
     */
    public static final String PACKAGE_NAME
            = "com.mitalor";

    public static final String WHATSAPP_PACKAGE
            = "com.whatsapp";

    // ResultReceiver extra key
    public static final String RECEIVER
            = PACKAGE_NAME + ".RECEIVER";

    /**
     * Keys match by exact text, so case counts: VIDEO_URL holds videoURL and IS_DASH holds isDash.
     */
    public static final String LATITUDE
            = "latitude";

    public static final String LONGITUDE
            = "longitude";

    public static final String DISTRICT_ID
            = "districtId";

    public static final String STORY_TITLE
            = "storyTitle";

    public static final String NOTIFICATION_ID
            = "notificationId";

    public static final String NOTIFICATION_IMAGE
            = "notificationImage";

    public static final String NOTIFICATION_TARGET
            = "notificationTarget";

    public static final String NOTIFICATION_TRIGGER
            = "notificationTrigger";

    public static final String NOTIFICATION_TARGET_FEED
            = "feed";

    public static final String NOTIFICATION_TARGET_UGC_DETAIL
            = "storyDetail";

    public static final String DISTRICT_NAME
            = "districtName";

    public static final String PHONE_NUMBER
            = "phoneNumber";

    public static final String USER_ID
            = "userId";

    public static final String REFERRER_ID
            = "referrerId";

    public static final String REFERRER_PHONE
            = "referrerPhone";

    public static final String WEB_URL
            = "webUrl";

    public static final String VIDEO_URL
            = "videoURL";

    public static final String IS_UGC
            = "isUgc";

    public static final String IS_DASH
            = "isDash";

    public static final String COMMENT_TEXT
            = "commentText";

    /**
     * The constant name and its text differ: COMMENTING_ENABLING holds commentEnabled, so search
     * for the value when tracing where this key is read.
     */
    public static final String COMMENTING_ENABLING
            = "commentEnabled";

    public static final String TAGS
            = "tags";

    public static final String STORY_ID
            = "storyId";

    public static final String CATEGORY_NAME
            = "categoryName";

    public static final String STORY_MODEL
            = "storyModel";

    public static final String STORY_THUMBNAIL
            = "storyThumbnail";

    public static final String VIRAL_FACTOR
            = "viralFactor";

    public static final String FROM_UGC
            = "fromUgc";

    public static final String FROM_COMMENT
            = "fromComment";

    /**
     * These two constants also differ from their values, which are notificationTitle and
     * notificationText.
     */
    public static final String FIREBASE_NOTIF_DATA_TITLE
            = "notificationTitle";

    public static final String FIREBASE_NOTIF_DATA_TEXT
            = "notificationText";

    public static final String COMMENT
            = "fromUgc";

    public static final String POST_CATEGORY
            = "category";

    public static final String FROM_MIXPANEL_NOTIFICATION
            = "fromMixpanelNotification";

    /**
     * The leading tilde is part of each key's text and must be kept.
     */
    public static final String BRANCH_CAMPAIGN
            = "~campaign";

    public static final String BRANCH_CHANNEL
            = "~channel";

    public static final String BRANCH_FEATURE
            = "~feature";

    public static final String FROM_ATLAS_NOTIFICATION
            = "fromAtlasNotification";

    public static final String FROM_BRANCH_DEEP_LINK
            = "fromBranchDeepLink";

    public static final String BRANCH_SOURCE
            = "source";

    public static final String FROM_FIREBASE_NOTIFICATION
            = "fromFirebaseNotification";

    public static final String LIVE_VIDEO
            = "live_video";

    public static final String MIXPANEL_NOTIFICATION_MESSAGE
            = "mp_message";

    public static final String UGC_DATA
            = "ugcData";

    public static final String FROM_FEED
            = "fromFeed";

    /**
     * These two addresses end in an open query parameter with an equals sign, ready for a value to
     * be appended; the feedback address below has no parameter.
     */
    public static final String JOT_FORM_JOIN
            = "https://form.jotform.me/83312554899468?typeB=";

    public static final String JOT_FORM_ABUSE
            = "https://form.jotform.me/82565482647468?typeA=";

    public static final String JOT_FORM_FEEDBACK
            = "https://form.jotform.me/82545446952465";

    /**
     * Result codes are ints rather than strings: 0 for success, 1 for failure.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    public static final String PERCENT_FIRED = "percentFired";

    public static final String SECONDS_FIRED = "secondsFired";

    /**
     * Written out with the package prefix, as in com.mitalor.RESULT_DATA_KEY, unlike the bare key
     * names above.
     */
    public static final String ADDRESS_DATA_KEY1 = "com.mitalor.ADDRESS_DATA_KEY1";
    public static final String ADDRESS_DATA_KEY2 = "com.mitalor.ADDRESS_DATA_KEY2";

    public static final String LOCATION_DATA_EXTRA = "com.mitalor.LOCATION_DATA_EXTRA";

    public static final String RESULT_DATA_KEY = "com.mitalor.RESULT_DATA_KEY";

    public static final String BUCKET_NAME = "localplay.in";
    public static final String BUCKET_NAME_NEWS = "localplay-terrabeat-production";

    public static final String POSITION = "position";
    /**
     * Each of these holds its own constant name as text, not a credential.
     */
    public static final String BUCKET_SECRET_KEY = "BUCKET_SECRET_KEY";
    public static final String BUCKET_ACCESS_KEY = "BUCKET_ACCESS_KEY";
    /**
     * DIRECTORY_NAME begins with a slash and has two segments, while IMAGE_DIRECTORY_NAME is a
     * single bare folder name, so the two join onto a base path differently.
     */
    public static final String DIRECTORY_NAME = "/LocalPlay/Consumer";
    public static final String IMAGE_DIRECTORY_NAME = "LocalPlay";

    public static final String ADDRESS_DATA_SUBADMIN = "com.mitalor.ADDRESS_DATA_SUBADMIN";

}
