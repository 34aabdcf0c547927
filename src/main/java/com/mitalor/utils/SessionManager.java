/*
 * Wraps one SharedPreferences file, named by PREF_NAME, behind a lazily created singleton, with a
 * getter for each key and, for most keys, a setter. Every write goes through apply(), which
 * updates the in-memory values at once and writes to disk in the background. Strings read null
 * when unset, and the user profile is stored as JSON through Gson.
 */
package com.mitalor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mitalor.MyApplication;
import com.mitalor.model.UserModel;

/**
 * The signed-in session and the user's choices, kept in the app's shared preferences so they
 * outlive the process. Flags read false and numbers 0 until they are set.
 */
public class SessionManager {

    /**
     * Renaming the file or any key below leaves the values stored under the old name behind, and
     * they then read as unset.
     */
    private static final String PREF_NAME = "com.mitalor.session";

    /**
     * Each key holds one type, string, boolean or int, as its getter reads it; reading a key with
     * another type's getter throws a ClassCastException.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MOBILE_NUMBER = "mobileNumber";
    private static final String KEY_VERIFIED_USER = "verifiedUser";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_SIGNIN_DATE = "signinDate";
    private static final String KEY_USER_DATA = "userData";
    private static final String KEY_BASIC_PROFILE_ADDED = "basicProfileAdded";
    private static final String KEY_PROFILE_ADDED = "profileAdded";
    private static final String KEY_DISTRICT_ID = "districtId";
    private static final String KEY_DISTRICT_NAME = "districtName";
    private static final String KEY_DISTRICT_IMAGE = "districtImage";
    private static final String KEY_REFERRER_ID = "referrerId";
    private static final String KEY_REFERRER_PHONE = "referrerPhone";
    private static final String KEY_APP_OPEN_COUNT = "appOpenCount";
    private static final String KEY_UGC_POSTED_COUNT = "ugcPostedCount";
    private static final String KEY_DRUM_ROLL_ACTIVATED = "drumRollActivated";
    private static final String KEY_NEWS_ONBOARDING_TOUR = "newsOnboardingTour";
    private static final String KEY_UGC_ONBOARDING_TOUR = "ugcOnboardingTour";
    private static final String KEY_NEWS_CATEGORIES_ONBOARDING_TOUR = "newsCategoriesOnboardingTour";
    private static final String KEY_NEWS_POST_BUTTON_ONBOARDING_TOUR = "newsPostButtonOnboardingTour";
    private static final String KEY_GROUP_POST_ONBOARDING_TOUR = "groupPostOnboardingTour";
    private static final String KEY_SPECIALS_POST_ONBOARDING_TOUR = "specialsPostOnboardingTour";
    private static final String KEY_SPECIAL_CATEGORIES_ONBOARDING_TOUR = "specialCategoriesOnboardingTour";
    private static final String KEY_PROFILE_ICON_ONBOARDING_TOUR = "profileIconOnboardingTour";

    /**
     * Holds no values itself; every value comes from the preferences file.
     */
    private static SessionManager instance;

    private SessionManager() {
    }

    /**
     * Synchronized, so two threads calling at the same moment cannot both create an instance.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Looked up on each use, through the application that is running now.
     */
    private SharedPreferences preferences() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return MyApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores what a verified sign-in returns; the token then travels with every API request.
     */
    public void setAuthDetails(String token, String mobileNumber, boolean verified, int userId,
                               String signinDate) {
        // One editor, so the five values are applied together rather than one by one.
        preferences().edit()
                .putString(KEY_TOKEN, token)
                .putString(KEY_MOBILE_NUMBER, mobileNumber)
                .putBoolean(KEY_VERIFIED_USER, verified)
                .putInt(KEY_USER_ID, userId)
                .putString(KEY_SIGNIN_DATE, signinDate)
                .apply();
    }

    public String getKeyToken() {
        // Null when no sign-in has been stored.
        return preferences().getString(KEY_TOKEN, null);
    }

    public String getKeyMobileNumber() {
        return preferences().getString(KEY_MOBILE_NUMBER, null);
    }

    public boolean getKeyVerifiedUser() {
        return preferences().getBoolean(KEY_VERIFIED_USER, false);
    }

    public int getKeyUserId() {
        // A stored id of 0 and a missing id read the same.
        return preferences().getInt(KEY_USER_ID, 0);
    }

    public String getKeySigninDate() {
        return preferences().getString(KEY_SIGNIN_DATE, null);
    }

    public void setKeySigninDate(String signinDate) {
        // Replaces only the sign-in date, leaving the token and the other sign-in values as they
        // are.
        preferences().edit().putString(KEY_SIGNIN_DATE, signinDate).apply();
    }

    /**
     * The user is kept as JSON; null until a profile has been stored.
     */
    public UserModel getKeyUserData() {
        // Gson returns null for a null string, which covers a profile that was never stored.
        return new Gson().fromJson(preferences().getString(KEY_USER_DATA, null), UserModel.class);
    }

    public void setKeyUserData(UserModel user) {
        // Overwrites the whole stored user; a null user is written as the text null, which reads
        // back as null.
        preferences().edit().putString(KEY_USER_DATA, new Gson().toJson(user)).apply();
    }

    public boolean getKeyBasicProfileAdded() {
        return preferences().getBoolean(KEY_BASIC_PROFILE_ADDED, false);
    }

    /**
     * Only ever sets true; nothing in this class turns it back to false.
     */
    public void setKeyBasicProfileAdded() {
        preferences().edit().putBoolean(KEY_BASIC_PROFILE_ADDED, true).apply();
    }

    public boolean getKeyProfileAdded() {
        return preferences().getBoolean(KEY_PROFILE_ADDED, false);
    }

    public void setKeyProfileAdded() {
        preferences().edit().putBoolean(KEY_PROFILE_ADDED, true).apply();
    }

    public void setDistrictDetails(int districtId, String districtName, String districtImage) {
        // All three district values go into one edit, so they are applied together.
        preferences().edit()
                .putInt(KEY_DISTRICT_ID, districtId)
                .putString(KEY_DISTRICT_NAME, districtName)
                .putString(KEY_DISTRICT_IMAGE, districtImage)
                .apply();
    }

    public int getKeyDistrictId() {
        return preferences().getInt(KEY_DISTRICT_ID, 0);
    }

    public String getKeyDistrictName() {
        return preferences().getString(KEY_DISTRICT_NAME, null);
    }

    public void setReferrer(String referrerId, String referrerPhone) {
        // Both referrer values are saved in one edit.
        preferences().edit()
                .putString(KEY_REFERRER_ID, referrerId)
                .putString(KEY_REFERRER_PHONE, referrerPhone)
                .apply();
    }

    public int getAppOpenCount() {
        return preferences().getInt(KEY_APP_OPEN_COUNT, 0);
    }

    public void incrementAppOpenCount() {
        // Reads the current count and stores one more, e.g. 4 becomes 5.
        preferences().edit().putInt(KEY_APP_OPEN_COUNT, getAppOpenCount() + 1).apply();
    }

    public int getKeyUgcPostedCount() {
        return preferences().getInt(KEY_UGC_POSTED_COUNT, 0);
    }

    public void incrementUgcPostedCount() {
        // The same read-then-store step as the open count, applied to posts.
        preferences().edit().putInt(KEY_UGC_POSTED_COUNT, getKeyUgcPostedCount() + 1).apply();
    }

    public boolean isDrumRollActivated() {
        return preferences().getBoolean(KEY_DRUM_ROLL_ACTIVATED, false);
    }

    public void setDrumRollActivated() {
        // The drum-roll contact chooser calls this after a successful submit; no method in this
        // class clears it.
        preferences().edit().putBoolean(KEY_DRUM_ROLL_ACTIVATED, true).apply();
    }

    /*
     * The feature tour: each flag turns true once its bubble has been shown.
     */

    public boolean getKeyNewsOnboardingTour() {
        // Once set, a tour flag stays true across restarts, because it lives in the preferences
        // file; no method in this class resets a tour.
        return preferences().getBoolean(KEY_NEWS_ONBOARDING_TOUR, false);
    }

    public void setKeyNewsOnboardingTour() {
        preferences().edit().putBoolean(KEY_NEWS_ONBOARDING_TOUR, true).apply();
    }

    public boolean getKeyUgcOnboardingTour() {
        return preferences().getBoolean(KEY_UGC_ONBOARDING_TOUR, false);
    }

    public void setKeyUgcOnboardingTour() {
        preferences().edit().putBoolean(KEY_UGC_ONBOARDING_TOUR, true).apply();
    }

    public boolean getNewsCategoriesOnboardingTour() {
        return preferences().getBoolean(KEY_NEWS_CATEGORIES_ONBOARDING_TOUR, false);
    }

    /**
     * Paired with getNewsCategoriesOnboardingTour through KEY_NEWS_CATEGORIES_ONBOARDING_TOUR.
     */
    public void setNewsCategoriesTabsOnboardingTour() {
        preferences().edit().putBoolean(KEY_NEWS_CATEGORIES_ONBOARDING_TOUR, true).apply();
    }

    public boolean getNewsPostButtonOnboardingTour() {
        return preferences().getBoolean(KEY_NEWS_POST_BUTTON_ONBOARDING_TOUR, false);
    }

    public void setNewsPostButtonOnboardingTour() {
        preferences().edit().putBoolean(KEY_NEWS_POST_BUTTON_ONBOARDING_TOUR, true).apply();
    }

    public boolean getGroupPostOnboardingTour() {
        return preferences().getBoolean(KEY_GROUP_POST_ONBOARDING_TOUR, false);
    }

    public void setGroupPostOnboardingTour() {
        preferences().edit().putBoolean(KEY_GROUP_POST_ONBOARDING_TOUR, true).apply();
    }

    public boolean getSpecialsPostOnboardingTour() {
        return preferences().getBoolean(KEY_SPECIALS_POST_ONBOARDING_TOUR, false);
    }

    public void setSpecialsPostOnboardingTour() {
        preferences().edit().putBoolean(KEY_SPECIALS_POST_ONBOARDING_TOUR, true).apply();
    }

    public boolean getSpecialCategoriesOnboardingTour() {
        return preferences().getBoolean(KEY_SPECIAL_CATEGORIES_ONBOARDING_TOUR, false);
    }

    public void setSpecialCategoriesOnboardingTour() {
        preferences().edit().putBoolean(KEY_SPECIAL_CATEGORIES_ONBOARDING_TOUR, true).apply();
    }

    public boolean getProfileIconOnboardingTour() {
        return preferences().getBoolean(KEY_PROFILE_ICON_ONBOARDING_TOUR, false);
    }

    public void setProfileIconOnboardingTour() {
        preferences().edit().putBoolean(KEY_PROFILE_ICON_ONBOARDING_TOUR, true).apply();
    }
}
