/*
 * Builds relative API paths at class load by joining a version segment to a resource path. For
 * example, API_VERSION_V3 plus /users/bugle/profile gives v3/users/bugle/profile. The paths carry
 * no leading slash and no host, so each needs a base address in front. The private constructor
 * prevents instances.
 */
package com.mitalor.constants;

public class UrlConfigs {

    /**
     * The version is chosen per endpoint. The login, district, story action and news paths stay on
     * v1, while profile, feed and comment paths use v3 and later.
     */
    private static final String API_VERSION = "v1";

    private static final String API_VERSION_V3 = "v3";

    private static final String API_VERSION_V4 = "v4";

    private static final String API_VERSION_V5 = "v5";

    private UrlConfigs() {
    }

    /**
     * The {id} segment is left as literal text and has to be replaced with a real id before the
     * request is sent.
     */
    public static final String GET_USER_PROFILE = API_VERSION_V3 + "/users/bugle/profile/{id}";

    public static final String GET_SIGNUP_DATE = API_VERSION_V3 + "/users/bugle/signupDate";

    public static final String URL_ANONYMOUS_LOGIN = API_VERSION + "/users/bugle/anonymousLogin";

    public static final String URL_OTP_LOGIN = API_VERSION + "/users/bugle/otpLogin";

    public static final String URL_POST_PROFILE_INFO = API_VERSION_V3 + "/users/bugle/profile";

    public static final String URL_GET_POST_CATEGORIES = API_VERSION_V4 + "/ugc/bugle/categories";

    public static final String URL_GET_UGC_STORY_ID = API_VERSION_V3 + "/ugc/bugle/generateId";

    public static final String URL_POST_UGC_STORY = API_VERSION_V3 + "/ugc/bugle";

    public static final String URL_POST_STORY_COMMENTS = API_VERSION_V3 + "/comments/bugle";

    public static final String URL_GET_STORIES_FEED = API_VERSION_V3 + "/ugc/bugle/appFeed";

    public static final String URL_GET_INDIVIDUAL_STORY = API_VERSION_V4 + "/stories/bugle/{id}";

    public static final String URL_GET_DISTRICTS = API_VERSION + "/districts";

    public static final String URL_GET_DISTRICT_TABS = API_VERSION_V5 + "/bugle/districtTabConfigs";

    public static final String URL_POST_FIREBASE_REG_TOKEN = API_VERSION_V3 + "/users/bugle/firebaseRegToken";

    public static final String URL_POST_NOTIFICATION_OPENED = API_VERSION_V3 + "/bugle/notificationOpened";

    public static final String URL_POST_NOTIFICATION_RECEIVED = API_VERSION_V3 + "/bugle/notificationReceived";

    public static final String URL_GET_ONBOARDING = API_VERSION_V3 + "/onboarding/toolTips";

    public static final String URL_POST_STORY_ACTION = API_VERSION + "/stories/bugle/storyAction";

    public static final String URL_POST_NEWS = API_VERSION + "/stories";

    public static final String URL_REACT_NATIVE_LOGIN = API_VERSION + "/users/bugle/reactNativeLogin";

    public static final String URL_POST_BASIC_PROFILE_INFO = API_VERSION_V3 + "/users/bugle/basicProfile";

    public static final String URL_POST_REPORT_LOCATION = API_VERSION_V3 + "/bugle/location";

    public static final String URL_POST_DRUM_ROLL_CONTACTS = API_VERSION_V3 + "/drumroll/bugle/contacts/import";

    /**
     * The three OTP paths share the v5 prefix and differ only in the last segment, even though the
     * OTP login path above is on v1.
     */
    public static final String URL_OTP_SEND = API_VERSION_V5 + "/otp/bugle/send";

    public static final String URL_OTP_VERIFY = API_VERSION_V5 + "/otp/bugle/verify";

    public static final String URL_OTP_RESEND = API_VERSION_V5 + "/otp/bugle/resend";
}
