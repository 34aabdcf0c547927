/*
 * Sends app usage events to Mixpanel and sets the Mixpanel identity and profile of the current
 * user. Each report and drumroll method builds a fresh JSONObject with getProps, which stamps the
 * local time as eventDate. Most of them then call setUserProps to copy the signed-in user's
 * session fields. Each adds its own keys and hands the object to the MixpanelAPI held by
 * MyApplication, under a fixed event name or one looked up from a local map. Keys put after
 * setUserProps replace session values of the same name, so a story's district replaces the user's
 * district. JSONException and NullPointerException raised while building or sending are caught and
 * logged, and that event is simply not tracked.
 */
package com.mitalor.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mitalor.MyApplication;
import com.mitalor.model.CommentModel;
import com.mitalor.model.DistrictModel;
import com.mitalor.model.StoryModel;
import com.mitalor.model.UgcMedium;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and keeps no state of its own. Every call reads
 * MyApplication.getAppContext and SessionManager.getInstance afresh, so results depend on what
 * those return at call time, not on the order of earlier calls here.
 */
public class Analytics {
    /**
     * Log tag used by every failure message in this class.
     */
    private static final String TAG = "Analytics";

    /**
     * Log different user events into Mixpanel
     */

    //===================== All user events start =====================

    public static void drumrollContactSelectorBackPressed() {
        // The context is fetched before the try but first dereferenced inside it. A null
        // application context therefore becomes a caught NullPointerException, and the event is
        // dropped with a log line instead of crashing the caller.
        Context context = MyApplication.getAppContext();
        try {
            // getProps must run first because it creates the object. setUserProps then adds
            // userId, phone, district and, when stored, gender, age and ageInSystem. This event
            // adds nothing of its own.
            JSONObject props = getProps();
            setUserProps(props);

            // The cast expects the application object to be a MyApplication. Any other Application
            // class would throw ClassCastException, which is not among the caught types.
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            // The fixed event name is the only thing telling this event apart from the other
            // drumroll events, which carry the same property set. Queries that match on the name
            // must follow any change to the string.
            applicationContext.getMixpanel().track("Drumroll Contact Selector Back Pressed",props);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Drumroll Contact Selector Back Pressed - unable to track", e);
        }
    }

    /**
     * Same steps as the back-press event: eventDate plus the session fields, under its own event
     * name.
     */
    public static void drumrollContactsDeselectAllTapped() {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Drumroll Contact Deselect All Tapped",props);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Drumroll Contact Deselect All Tapped - unable to track", e);
        }
    }

    /**
     * Mirror of the deselect-all event. Only the event name differs, so select-all and
     * deselect-all taps are split purely by name.
     */
    public static void drumrollContactsSelectAllTapped() {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Drumroll Contact Select All Tapped",props);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Drumroll Contact Select All Tapped - unable to track", e);
        }
    }

    /**
     * The two counts are put after the session fields as ints under selected and all; 12 chosen
     * from 40 contacts gives selected=12, all=40. Neither is checked against the other, so
     * whatever the caller passes is sent as is.
     */
    public static void drumrollContactsSubmitted(int selectedCount, int contactListSize) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);
            props.put("selected",selectedCount);
            props.put("all",contactListSize);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Drumroll Contacts Submitted",props);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Drumroll Contacts Submitted - unable to track", e);
        }
    }

    /**
     * Cancel and Ok on the info dialog are separate events with identical properties, only
     * eventDate and the session fields.
     */
    public static void drumrollInfoDialogCancelTapped() {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Drumroll Info Dialog Cancel Tapped",props);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Drumroll Info Dialog Cancel Tapped - unable to track", e);
        }
    }

    /**
     * Counterpart of the cancel event; same property set under the Ok event name.
     */
    public static void drumrollInfoDialogOkTapped() {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Drumroll Info Dialog Ok Tapped",props);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Drumroll Info Dialog Ok Tapped - unable to track", e);
        }
    }

    /**
     * Creates the base object for every event. A new SimpleDateFormat is built on each call, so no
     * formatter instance is shared between threads. The pattern gives a two-digit day, two-digit
     * month, four-digit year and 24-hour time. It uses the default locale, which can change the
     * digits in some locales, and the default time zone from Calendar.getInstance. Because the day
     * comes first, the strings do not sort by date.
     */
    private static JSONObject getProps() throws JSONException {
        JSONObject props = new JSONObject();
        props.put("eventDate", (new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()))
                .format(Calendar.getInstance().getTime()));
        return props;
    }

    /**
     * Carries only eventDate and the session fields. The screen itself is known only from the
     * event name.
     */
    public static void reportAddProfileScreenShown() {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Add Profile Screen Shown",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Add Profile Screen Shown - unable to track", e);
        }
    }

    /**
     * Same minimal property set as the other screen and tap events, under the App Share name.
     */
    public static void reportAppShare() {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("App Share",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "App Share - unable to track", e);
        }
    }

    /**
     * The six link fields are added after the session fields under plain keys: source, channel,
     * campaign, feature, referrerId, referrerPhone. A null argument leaves its key out, because
     * JSONObject.put with a null value removes the name instead of storing a null.
     */
    public static void reportAppShareBranchLinkOpen(String source, String channel, String campaign, String feature, String referrerId, String referrerPhone) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);

            props.put("source",source);
            props.put("channel",channel);
            props.put("campaign",campaign);
            props.put("feature",feature);
            props.put("referrerId", referrerId);
            props.put("referrerPhone", referrerPhone);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("App Share Branch Link Open",props);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "App Share Branch Link Open - unable to track", e);
        }
    }

    /**
     * The trigger goes under notificationTrigger, the same key the receive event copies from the
     * payload. Open and receive events can then be matched on notificationId and
     * notificationTrigger.
     */
    public static void reportAtlasFeedNotificationOpen(String notificationId, String trigger) {
        Context context = MyApplication.getAppContext();
        try {

            JSONObject props = getProps();
            setUserProps(props);
            props.put("notificationId", notificationId);
            props.put("notificationTrigger", trigger);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Atlas Feed Notification Open",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Atlas Feed Notification Open - unable to track", e);
        }
    }

    /**
     * Copies fields from a notification data map. The three base keys are copied whether or not
     * they are present: a missing key gives null from Map.get, and the put then leaves it out. A
     * null map fails at the first get with a NullPointerException, which is caught.
     */
    public static void reportAtlasNotificationReceive(Map<String, String> data) {
        Context context = MyApplication.getAppContext();
        try {

            JSONObject props = getProps();
            setUserProps(props);

            props.put("notificationId", data.get("notificationId"));
            props.put("notificationTitle", data.get("notificationTitle"));
            props.put("notificationText", data.get("notificationText"));

            // containsKey guards the three optional keys. A key that is present but maps to null
            // still ends with no property, for the same put-with-null reason.
            if (data.containsKey("storyId"))
                props.put("storyId", data.get("storyId"));

            if (data.containsKey("notificationTarget"))
                props.put("notificationTarget", data.get("notificationTarget"));

            if (data.containsKey("notificationTrigger"))
                props.put("notificationTrigger", data.get("notificationTrigger"));

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Atlas Notification Receive",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Atlas Notification Receive - unable to track", e);
        }
    }

    /**
     * districtId and districtName from the story overwrite the session district that setUserProps
     * wrote a line earlier, so the event shows the story's district, not the user's. A null story
     * fails on the first getter and is caught, so nothing is tracked.
     */
    public static void reportAtlasStoryNotificationOpen(StoryModel story, String notificationId, String trigger) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);

            props.put("districtId", story.getDistrictId());
            props.put("districtName", story.getDistrictName());
            // videoId and storyId both hold the story id; every story-based event here sets both
            // keys to the same value.
            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("videoTitle", story.getTitle());
            props.put("isUgc", story.isUgc());

            // The notification fields follow the story fields. Nothing in the story keys collides
            // with them, so order here only matters relative to setUserProps.
            props.put("notificationId", notificationId);
            props.put("notificationTrigger", trigger);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Atlas Story Notification Open",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Story Atlas Notification Open - unable to track", e);
        }
    }

    /**
     * Skips setUserProps. The event holds only eventDate, the session phone number, name and
     * gender, with no userId or district. SessionManager is fetched outside the try, but its first
     * method call is inside it, so a null instance is caught.
     */
    public static void reportBasicProfileGenderFilled(String name, String gender) {
        Context context = MyApplication.getAppContext();
        SessionManager sessionManager = SessionManager.getInstance();

        try {
            JSONObject props = getProps();

            // The phone is read from the session rather than passed in, unlike the OTP events,
            // which take it as an argument.
            props.put("user_phone_no", sessionManager.getKeyMobileNumber());
            props.put("name", name);
            props.put("gender", gender);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Basic Profile Gender Filled",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Basic Profile Gender Filled - unable to track", e);
        }
    }

    /**
     * Same pattern as the gender event without the gender key. It is one of the few events that
     * carries the phone number but no userId.
     */
    public static void reportBasicProfileNameFilled(String name) {
        Context context = MyApplication.getAppContext();
        SessionManager sessionManager = SessionManager.getInstance();

        try {
            JSONObject props = getProps();

            props.put("user_phone_no", sessionManager.getKeyMobileNumber());
            props.put("name", name);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Basic Profile Name Filled",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Basic Profile Name Filled - unable to track", e);
        }
    }

    /**
     * Identical properties to the gender-filled and submitted events. Only the event name marks
     * the tap on submit.
     */
    public static void reportBasicProfileSubmitTapped(String name, String gender) {
        Context context = MyApplication.getAppContext();

        SessionManager sessionManager = SessionManager.getInstance();

        try {
            JSONObject props = getProps();

            props.put("user_phone_no", sessionManager.getKeyMobileNumber());
            props.put("name", name);
            props.put("gender", gender);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Basic Profile Submit Tapped",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Basic Profile Submit Tapped - unable to track", e);
        }
    }

    /**
     * Sent under its own name after submission, with the same three fields as the submit tap.
     * Comparing counts of the two names shows taps that did not end in submission.
     */
    public static void reportBasicProfileSubmitted(String name, String gender) {
        Context context = MyApplication.getAppContext();

        SessionManager sessionManager = SessionManager.getInstance();

        try {
            JSONObject props = getProps();

            props.put("user_phone_no", sessionManager.getKeyMobileNumber());
            props.put("name", name);
            props.put("gender", gender);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Basic Profile Submitted",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Basic Profile Submitted - unable to track", e);
        }
    }

    /**
     * tabName and sectionName are free caller strings, and the int index goes under tabIndex. The
     * swipe event uses the same three keys, so taps and swipes on a category tab differ only in
     * event name.
     */
    public static void reportCategoryButtonTapped(String tabName, String sectionName, int index) {
        Context context = MyApplication.getAppContext();

        try {
            JSONObject props = getProps();
            setUserProps(props);
            props.put("sectionName", sectionName);
            props.put("tabName", tabName);
            props.put("tabIndex",index);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Category Tab Button Tapped",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Category Tab Button Tapped- unable to track", e);
        }
    }

    /**
     * tabSwipeOrder is stored under tabName, the key the tap event uses for the tab name. position
     * becomes tabIndex.
     */
    public static void reportCategoryTabSwipe(String tabSwipeOrder, int position, String section) {
        Context context = MyApplication.getAppContext();

        try {
            JSONObject props = getProps();
            setUserProps(props);
            props.put("sectionName", section);
            props.put("tabName", tabSwipeOrder);
            props.put("tabIndex",position);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Category Tab Swipe",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Category Tab Swipe - unable to track", e);
        }
    }

    /**
     * Only eventDate and the session fields are sent. The district shown is the one setUserProps
     * reads from the session.
     */
    public static void reportDistrictNameTapped() {
        Context context = MyApplication.getAppContext();

        try {
            JSONObject props = getProps();
            setUserProps(props);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("District Name Tapped",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "District Name Tapped - unable to track", e);
        }
    }

    /**
     * The chosen district's id and name overwrite the session district set by setUserProps. The
     * event therefore shows the newly chosen district even if the session still holds the previous
     * one at call time.
     */
    public static void reportDistrictSelected(DistrictModel selectedDistrict) {
        Context context = MyApplication.getAppContext();

        try {
            JSONObject props = getProps();
            setUserProps(props);

            props.put("districtId", selectedDistrict.getId());
            props.put("districtName", selectedDistrict.getName());

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("District Selected",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "District Selected - unable to track", e);
        }
    }

    /**
     * The three values are passed through unchanged as a string and two longs: sessionDuration is
     * stored under sessionTimeMillis and the end time under sessionEndTimeMillis. sessionId uses
     * the same key as reportNewSession, so the two events can be joined on it.
     */
    public static void reportEndSession(String sessionId, long sessionEndTimeMillis, long sessionDuration) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);

            props.put("sessionId", sessionId);
            props.put("sessionEndTimeMillis", sessionEndTimeMillis);
            props.put("sessionTimeMillis", sessionDuration);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("End Session",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "End Session - unable to track", e);
        }
    }

    /**
     * Only the story id is added; a null id leaves the key out. Compare the Atlas receive event,
     * which copies title and text as well.
     */
    public static void reportFirebaseNotificationReceive(String storyId) {
        Context context = MyApplication.getAppContext();
        try {

            JSONObject props = getProps();
            setUserProps(props);

            props.put("storyId", storyId);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Firebase Notification Receive",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Story Firebase Notification Receive - unable to track", e);
        }
    }

    /**
     * Same story field set as the Atlas and Mixpanel open events, without any notification id or
     * message. A null story is caught and nothing is tracked.
     */
    public static void reportFirebaseStoryNotificationOpen(StoryModel story) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);

            props.put("districtId", story.getDistrictId());
            props.put("districtName", story.getDistrictName());
            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("videoTitle", story.getTitle());
            props.put("isUgc", story.isUgc());

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Firebase Story Notification Open",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Firebase Story Notification Open - unable to track", e);
        }
    }

    /**
     * Same fields as reportDistrictSelected, under a separate event name. The story district
     * overrides the session district here as well.
     */
    public static void reportFirstDistrictSelected(DistrictModel selectedDistrict) {
        Context context = MyApplication.getAppContext();

        try {
            JSONObject props = getProps();
            setUserProps(props);

            props.put("districtId", selectedDistrict.getId());
            props.put("districtName", selectedDistrict.getName());

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("First District Selected",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "First District Selected - unable to track", e);
        }
    }

    /**
     * The event name comes from trackLabel, so one method serves several player events, and the
     * catch logs with the same label. Unlike the StoryModel overloads, it adds no videoId or
     * feedTagName. The districtId and districtName arguments replace the session district.
     */
    public static void reportFromVideoPlayer(String storyId, int districtId, String districtName, String storyCategory, String storyTitle, int viralFactor, List<String> tagList, String trackLabel) {
        Context context = MyApplication.getAppContext();

        try {
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoTitle", storyTitle);
            props.put("storyId", storyId);
            props.put("districtId", districtId);
            props.put("districtName", districtName);
            props.put("videoCat", storyCategory);
            props.put("viralFactor", viralFactor);
            // The tag list is put as a raw object; a null list leaves the key out.
            props.put("tags",tagList);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track(trackLabel, props);
        } catch (JSONException | NullPointerException e) {
            // The failure is printed to standard error and also logged, so on Android it shows
            // twice in the log output.
            e.printStackTrace();
            Log.e(TAG, trackLabel +" - unable to track", e);
        }

    }

    /**
     * Uses the fuller story property set with viralFactor and tags but no isUgc. The shown and
     * exit events carry identical fields, so their pairing is by story id and event time.
     */
    public static void reportFullScreenVideoExit(StoryModel story) {
        Context context = MyApplication.getAppContext();

        try {
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoTitle", story.getTitle());
            props.put("storyId", story.getStoryId());
            props.put("videoId", story.getStoryId());
            props.put("districtId", story.getDistrictId());
            props.put("districtName", story.getDistrictName());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("viralFactor", story.getViralFactor());
            props.put("tags",story.getTags());

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Full Screen Video Exit", props);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "Full Screen Video Exit - unable to track", e);
        }

    }

    /**
     * Same fields as the exit event, sent when the full-screen view starts.
     */
    public static void reportFullScreenVideoShown(StoryModel story) {
        Context context = MyApplication.getAppContext();

        try {
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoTitle", story.getTitle());
            props.put("storyId", story.getStoryId());
            props.put("videoId", story.getStoryId());
            props.put("districtId", story.getDistrictId());
            props.put("districtName", story.getDistrictName());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("viralFactor", story.getViralFactor());
            props.put("tags",story.getTags());

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Full Screen Video Shown", props);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "Full Screen Video Shown - unable to track", e);
        }

    }

    /**
     * Minimal event: eventDate and session fields.
     */
    public static void reportHomePage() {
        Context context = MyApplication.getAppContext();

        try {
            JSONObject props  = getProps();
            setUserProps(props);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Home Page", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Home Page - unable to track", e);
        }

    }

    /**
     * Minimal event. Unlike the others, the catch logs only the event name without the
     * unable-to-track suffix.
     */
    public static void reportJudiyeTapped() {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            setUserProps(props);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Judiye Tapped", props);
        }catch(JSONException | NullPointerException e){
            Log.e(TAG,"Judiye Tapped",e);
        }
    }

    /**
     * mpMessage goes under mp_message, the key the Mixpanel receive event also reads from the
     * payload.
     */
    public static void reportMixpanelFeedNotificationOpen(String mpMessage) {
        Context context = MyApplication.getAppContext();
        try {

            JSONObject props = getProps();
            setUserProps(props);
            props.put("mp_message", mpMessage);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Mixpanel Feed Notification Open",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Mixpanel Feed Notification Open - unable to track", e);
        }
    }

    /**
     * The mp_message lookup is unconditional, so a payload without it yields no mp_message
     * property. storyId and feed are added only when present in the map.
     */
    public static void reportMixpanelNotificationReceive(Map<String, String> data) {
        Context context = MyApplication.getAppContext();
        try {

            JSONObject props = getProps();
            setUserProps(props);

            props.put("mp_message", data.get("mp_message"));

            if (data.containsKey("storyId"))
                props.put("storyId", data.get("storyId"));

            if (data.containsKey("feed"))
                props.put("feed", data.get("feed"));

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Mixpanel Notification Receive",props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Story Mixpanel Notification Receive - unable to track", e);
        }
    }

    /**
     * Same story fields as the other story notification opens, plus the Mixpanel message under
     * mp_message. The story district overrides the session district.
     */
    public static void reportMixpanelStoryNotificationOpen(StoryModel story, String message) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);

            props.put("districtId", story.getDistrictId());
            props.put("districtName", story.getDistrictName());
            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("videoTitle", story.getTitle());
            props.put("isUgc", story.isUgc());

            props.put("mp_message", message);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Mixpanel Story Notification Open", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Story Mixpanel Notification Open - unable to track", e);
        }
    }

    /**
     * The method name and the event name differ; the event is recorded under Aaspaas District.
     */
    public static void reportNearByDistricts() {
        Context context = MyApplication.getAppContext();

        try {
            JSONObject props = getProps();
            setUserProps(props);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Aaspaas District", props);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Aaspaas District - unable to track", e);
        }
    }

    /**
     * lat and lng are put as primitive doubles. JSONObject rejects NaN and infinite values with
     * JSONException, which is caught, so one bad coordinate drops the whole event. The
     * districtName argument replaces the session name, but districtId stays the session value.
     */
    public static void reportNewSession(String sessionId, long sessionStartTimeMillis, boolean locationPermissionGranted, double lat, double lng, String districtName) {
        Context context = MyApplication.getAppContext();

        try {
            JSONObject props = getProps();
            setUserProps(props);

            props.put("locationPermissionGranted", locationPermissionGranted);
            props.put("lat", lat);
            props.put("lng", lng);
            props.put("districtName", districtName);
            props.put("sessionId", sessionId);
            props.put("sessionStartTimeMillis", sessionStartTimeMillis);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();



            applicationContext.getMixpanel().track("New Session", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "New Session - unable to track", e);
        }
    }

    /**
     * These onboarding events add creatorId and creator but no district fields, so districtId and
     * districtName remain the user's session values rather than the story's.
     */
    public static void reportNewsOnboardingNextButtonTapped(StoryModel story) {
        Context context = MyApplication.getAppContext();

        try{
            JSONObject props = getProps();
            setUserProps(props);

            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());

            props.put("videoTitle", story.getTitle());

            props.put("creatorId", story.getCreatorId());
            props.put("creator", story.getCreator());

            props.put("viralFactor", story.getViralFactor());
            props.put("tags",story.getTags());

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("News Onboarding Next Button Tapped", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "News Onboarding Next Button Tapped - unable to track", e);
        }
    }

    /**
     * Same fields as the next-button event, sent under the screen-shown name.
     */
    public static void reportNewsOnboardingScreenShown(StoryModel story) {
        Context context = MyApplication.getAppContext();

        try{
            JSONObject props = getProps();
            setUserProps(props);

            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());

            props.put("videoTitle", story.getTitle());

            props.put("creatorId", story.getCreatorId());
            props.put("creator", story.getCreator());

            props.put("viralFactor", story.getViralFactor());
            props.put("tags",story.getTags());

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("News Onboarding Screen Shown", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "News Onboarding Screen Shown - unable to track", e);
        }
    }

    /**
     * duration is put as given under videoDuration. Unlike reportVideoDuration, it is not
     * converted from milliseconds, so its unit is whatever the caller supplies.
     */
    public static void reportNewsOnboardingVideoDuration(StoryModel story, int duration) {
        Context context = MyApplication.getAppContext();

        try{
            JSONObject props = getProps();
            setUserProps(props);

            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());

            props.put("videoTitle", story.getTitle());

            props.put("creatorId", story.getCreatorId());
            props.put("creator", story.getCreator());

            props.put("viralFactor", story.getViralFactor());
            props.put("tags",story.getTags());
            props.put("videoDuration", duration);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("News Onboarding Video Duration", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "News Onboarding Video Duration - unable to track", e);
        }
    }

    /**
     * Same property set as the other news onboarding events, without any duration.
     */
    public static void reportNewsOnboardingVideoPlayed(StoryModel story) {
        Context context = MyApplication.getAppContext();

        try{
            JSONObject props = getProps();
            setUserProps(props);

            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());

            props.put("videoTitle", story.getTitle());

            props.put("creatorId", story.getCreatorId());
            props.put("creator", story.getCreator());

            props.put("viralFactor", story.getViralFactor());
            props.put("tags",story.getTags());

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("News Onboarding Video Played", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "News Onboarding Video Played - unable to track", e);
        }
    }

    /**
     * No session fields are added. The phone number comes from the argument, and the event carries
     * only it and eventDate.
     */
    public static void reportOtpButtonTapped(String phoneNum) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            props.put("user_phone_no", phoneNum);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("OTP Button Tapped", props);
        } catch (JSONException | NullPointerException e) {


            Log.e(TAG, "OTP Button Tapped - unable to track", e);
        }
    }

    /**
     * Coordinates are primitive doubles, so NaN or infinity throws JSONException and the event is
     * dropped. addressText is stored under areaRoad, the same key setAllMixpanelPeopleProps writes
     * to the people profile.
     */
    public static void reportOtpSignIn(String phone, double lat, double lng, String addressText) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            props.put("user_phone_no", phone);
            props.put("lat", lat);
            props.put("lng", lng);
            props.put("areaRoad", addressText);

            // signinDate is year first ("yyyy-MM-dd HH:mm:ss"), the reverse of eventDate, so the two
            // strings neither sort nor parse the same way.
            props.put("signinDate", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).
                    format(Calendar.getInstance().getTime()));

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("OTP Signin", props);
        } catch (JSONException | NullPointerException e) {


            Log.e(TAG, "OTP Signin - unable to track", e);
        }
    }

    /**
     * Same properties as the sign-in event, including a fresh signinDate, under the submitted
     * name.
     */
    public static void reportOtpSubmitted(String phone, double lat, double lng, String addressText) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            props.put("user_phone_no", phone);
            props.put("lat", lat);
            props.put("lng", lng);
            props.put("areaRoad", addressText);

            props.put("signinDate", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).
                    format(Calendar.getInstance().getTime()));
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("OTP Submitted", props);
        } catch (JSONException | NullPointerException e) {


            Log.e(TAG, "OTP Submitted - unable to track", e);
        }
    }

    /**
     * Recorded under the event name Refresh Feed, which differs from the method name.
     */
    public static void reportPageRefresh() {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Refresh Feed", props);
        } catch (JSONException | NullPointerException e) {


            Log.e(TAG, "Refresh Feed - unable to track", e);
        }
    }

    /**
     * The caller's scroll count is sent as an int under scrollCount, with no bounds check.
     */
    public static void reportPageScroll(int pageScrollCount) {
        Context context = MyApplication.getAppContext();

        try {
            JSONObject props = getProps();
            setUserProps(props);

            props.put("scrollCount",pageScrollCount);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Page Scroll", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "Page Scroll - unable to track", e);
        }

    }

    /**
     * lat and lng are boxed Doubles, so the Object overload of put is used. A null coordinate
     * leaves its key out without failing, while NaN or infinity still throws JSONException and the
     * event is dropped.
     */
    public static void reportPhoneSkipped(Double lat, Double lng) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            props.put("lat", lat);
            props.put("lng", lng);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Phone Skipped", props);
        } catch (JSONException | NullPointerException e) {


            Log.e(TAG, "Phone Skipped - unable to track", e);
        }
    }

    /**
     * No session fields; only eventDate is sent.
     */
    public static void reportPhoneTapped() {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Phone Tapped",props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "Phone Tapped - unable to track", e);

        }
    }

    /**
     * The section name is added after the session fields under sectionName, the key the category
     * and section events also use.
     */
    public static void reportPostInitiated(String sectionName) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            setUserProps(props);
            props.put("sectionName", sectionName);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Post Initiated",props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "Post Initiated - unable to track", e);

        }
    }

    /**
     * Like the phone tap, it sends only eventDate, with no user fields.
     */
    public static void reportPrivacyTapped() {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Privacy Tapped",props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "Privacy Tapped - unable to track", e);

        }
    }

    /**
     * age is a String put after setUserProps, so it replaces the session age with the entered
     * text. name is new.
     */
    public static void reportProfileAgeFilled(String name, String age) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            setUserProps(props);
            props.put("name",name);
            props.put("age",age);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Profile Age Filled",props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "Profile Age Filled - unable to track", e);

        }
    }

    /**
     * name, age, gender and bio follow setUserProps, so the entered gender and age override the
     * stored ones. With the stored user data null, they are simply new keys.
     */
    public static void reportProfileBioFilled(String name, String age, String gender, String bio) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            setUserProps(props);
            props.put("name",name);
            props.put("age",age);
            props.put("gender", gender);
            props.put("bio", bio);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Profile Bio Filled",props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "Profile Bio Filled - unable to track", e);

        }
    }

    /**
     * The entered gender and age replace the session values of the same keys; bio is not sent at
     * this step.
     */
    public static void reportProfileGenderFilled(String name, String age, String gender) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            setUserProps(props);
            props.put("name",name);
            props.put("age",age);
            props.put("gender", gender);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Profile Gender Filled",props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "Profile Gender Filled - unable to track", e);

        }
    }

    /**
     * Only the entered name is added to the session fields.
     */
    public static void reportProfilePhotoUploaded(String name) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            setUserProps(props);
            props.put("name",name);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Profile Photo Uploaded",props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "Profile Photo Uploaded - unable to track", e);

        }
    }

    /**
     * Same four profile fields as the bio and submitted events; only the event name marks the tap.
     */
    public static void reportProfileSubmitButtonTapped(String name, String age, String gender, String bio) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            setUserProps(props);
            props.put("name",name);
            props.put("age",age);
            props.put("gender", gender);
            props.put("bio", bio);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Profile Submit Button Tapped",props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "Profile Submit Button Tapped - unable to track", e);

        }
    }

    /**
     * Sent under its own name with the four entered fields, each overriding the session copy where
     * the key matches.
     */
    public static void reportProfileSubmitted(String name, String age, String gender, String bio) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            setUserProps(props);
            props.put("name",name);
            props.put("age",age);
            props.put("gender", gender);
            props.put("bio", bio);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Profile Submitted",props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "Profile Submitted - unable to track", e);

        }
    }

    /**
     * The event name is Profile Name Filled, not the method name.
     */
    public static void reportProfileUserNameFilled(String name) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            setUserProps(props);
            props.put("name",name);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Profile Name Filled",props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "Profile Name Filled - unable to track", e);

        }
    }

    /**
     * Carries the phone argument and eventDate only. The failure log text matches the OTP button
     * event.
     */
    public static void reportResendOtp(String phoneNum) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            props.put("user_phone_no", phoneNum);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("OTP Resend Button Tapped", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "OTP Button Tapped - unable to track", e);
        }
    }

    /**
     * section goes under sectionName; nothing else is added.
     */
    public static void reportSectionSelected(String section) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            setUserProps(props);
            props.put("sectionName",section);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Section Selected",props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "Section Selected - unable to track", e);

        }
    }

    /**
     * Minimal event with eventDate only, no session fields.
     */
    public static void reportSignupScreenShown() {
        Context context = MyApplication.getAppContext();

        try{
            JSONObject props = getProps();
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Signup Screen Shown",props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "Signup Screen Shown - unable to track", e);

        }
    }

    /**
     * Reports one StoryAction for a story. The event name comes from actionLabels and the
     * storyView value from actionSources. Story fields overwrite the session district, comment
     * fields are added only with a non-null commentModel, and referrer fields only for SHARE.
     */
    public static void reportStoryAction(StoryModel story, CommentModel commentModel, StoryAction action, StoryActionSource source) {

        Context context = MyApplication.getAppContext();
        SessionManager sessionManager = SessionManager.getInstance();

        // Built anew on every call as an anonymous HashMap subclass. All 17 StoryAction constants
        // have a label here; a constant without one would reach track with a null event name.
        Map<StoryAction, String> actionLabels = new HashMap<StoryAction, String>() {{
            put(StoryAction.LIKE, "Video Liked");
            put(StoryAction.SHARE, "Video Shared");
            put(StoryAction.FACEBOOK_SHARE, "Facebook Share");
            put(StoryAction.PLAY, "Video Played");
            put(StoryAction.COMMENTS_ICON_TAPPED, "Comments Icon Tapped");
            put(StoryAction.TITLE_TAPPED, "Title Tapped");
            put(StoryAction.PROFILE_PIC_TAPPED, "Profile Pic Tapped");
            // This label is the constant name itself in upper case, unlike the spaced title-case
            // labels around it.
            put(StoryAction.REPORT_ABUSE, "REPORT_ABUSE");
            put(StoryAction.VIEW_MORE_TAPPED, "View More Tapped");
            put(StoryAction.IMAGE_TAPPED, "Image Tapped");
            put(StoryAction.COMMENT_SUBMITTED, "Comment Submitted");
            put(StoryAction.BACK_PRESSED, "Story Screen Back Pressed");
            put(StoryAction.COMMENTS_TEXT_BOX_TAPPED, "Comment Text Box Tapped");
            put(StoryAction.COMMENT_SUBMIT_ICON_TAPPED, "Comment Submit Icon Tapped");
            put(StoryAction.FIRST_DRUMROLL_TAPPED, "First Drumroll Tapped");
            put(StoryAction.DRUMROLL_TAPPED, "Drumroll Tapped");
            put(StoryAction.UGC_MEDIA_FULL_SCREEN_OPENED,"UGC Media Full Screen Opened");
        }};


        // A null source gives null from get, and the storyView key is then left out of the event.
        Map<StoryActionSource, String> actionSources = new HashMap<StoryActionSource, String>() {{
            put(StoryActionSource.FEED, "feed");
            put(StoryActionSource.STORY_PAGE, "storyPage");
        }};

        try {
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("districtId", story.getDistrictId());
            props.put("districtName", story.getDistrictName());
            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("videoTitle", story.getTitle());
            props.put("isUgc", story.isUgc());

            props.put("creatorId", story.getCreatorId());
            props.put("creator", story.getCreator());

            props.put("viralFactor", story.getViralFactor());
            props.put("tags", story.getTags());
            // storyView tells whether the action happened in the feed or on the story page, using
            // the strings feed and storyPage.
            props.put("storyView", actionSources.get(source));

            // commentCreatorProfile is set only for PROFILE_PIC_TAPPED together with a comment.
            // The same action without a commentModel carries no such key and no comment fields.
            if(commentModel != null) {
                if (action == StoryAction.PROFILE_PIC_TAPPED)
                    props.put("commentCreatorProfile", true);
                // getUser must return non-null; otherwise the NullPointerException is caught and
                // the whole event, not just the comment fields, is dropped.
                props.put("commentCreatorUserName", commentModel.getUser().getName());
                props.put("commentCreatorUserId", commentModel.getUser().getId());
                props.put("comment",commentModel.getComment());
            }

            // referrerId and referrerPhone come from the session of the user who shares. The
            // link-open events receive the same two values back as arguments, so share and open
            // can be matched.
            if(action == StoryAction.SHARE) {
                props.put("referrerId", sessionManager.getKeyUserId());
                props.put("referrerPhone", sessionManager.getKeyMobileNumber());
            }

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track(actionLabels.get(action), props);
        } catch (JSONException | NullPointerException e) {

            // The log line uses the same lookup, so an unlabelled action logs the text null.
            Log.e(TAG, actionLabels.get(action) + " - unable to track", e);
        }
    }

    /**
     * Story fields are followed by the link fields. channel, campaign and feature carry a leading
     * tilde here, unlike the plain keys of reportAppShareBranchLinkOpen, so the two events report
     * them under different names.
     */
    public static void reportStoryBranchLinkOpen(String referrerId, String referrerPhone, String source, String channel, String campaign, String feature, StoryModel story) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);

            props.put("districtId", story.getDistrictId());
            props.put("districtName", story.getDistrictName());
            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("videoTitle", story.getTitle());
            props.put("isUgc", story.isUgc());

            props.put("referrerId", referrerId);
            props.put("referrerPhone", referrerPhone);
            props.put("source",source);
            props.put("~channel",channel);
            props.put("~campaign",campaign);
            props.put("~feature",feature);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Story Branch Link Open",props);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "Story Branch Link Open - unable to track", e);
        }
    }

    /**
     * Uses the basic story field set with isUgc but without creator, viralFactor or tags. The
     * story district overrides the session district.
     */
    public static void reportStoryScreenShown(StoryModel story) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            setUserProps(props);

            props.put("districtId", story.getDistrictId());
            props.put("districtName", story.getDistrictName());
            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("videoTitle", story.getTitle());
            props.put("isUgc", story.isUgc());

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Story Screen Shown",props);
        }catch(JSONException | NullPointerException e){


            Log.e(TAG, "Story Screen Shown - unable to track", e);


        }
    }

    /**
     * Phone argument and eventDate only. The log text is shared with the OTP button event.
     */
    public static void reportSubmitOtp(String phoneNum) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            props.put("user_phone_no", phoneNum);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("OTP Submit Button Tapped", props);
        } catch (JSONException | NullPointerException e) {


            Log.e(TAG, "OTP Button Tapped - unable to track", e);
        }
    }

    /**
     * Minimal event: eventDate and session fields.
     */
    public static void reportSujhaavTapped() {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            setUserProps(props);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("Sujhaav Tapped", props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "Sujhaav Tapped - unable to track", e);

        }
    }

    /**
     * Minimal event. The camera, gallery, video, record, media-added and form-filled UGC events
     * all carry the same property set and differ only in name.
     */
    public static void reportUgcCameraTapped() {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("UGC Camera Tapped", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "UGC Camera Tapped - unable to track", e);
        }
    }

    /**
     * Adds the full story field set plus the carousel position as an int and swipedIn as a caller
     * string. isUgc is not sent.
     */
    public static void reportUgcCarouselSwipe(StoryModel story, int position, String swipedIn){
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoTitle", story.getTitle());
            props.put("storyId", story.getStoryId());
            props.put("videoId", story.getStoryId());
            props.put("districtId", story.getDistrictId());
            props.put("districtName", story.getDistrictName());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("viralFactor", story.getViralFactor());
            props.put("tags", story.getTags());
            props.put("carouselPosition",position);
            props.put("swipedIn",swipedIn);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Ugc Carousel Swipe", props);
        }catch(JSONException | NullPointerException e){
            e.printStackTrace();
            Log.e(TAG, "Ugc Carousel Swipe - unable to track", e);
        }
    }

    /**
     * Minimal UGC event with eventDate and session fields.
     */
    public static void reportUgcFormFilled() {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("UGC Form Filled", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "UGC Form Filled - unable to track", e);
        }
    }

    /**
     * Minimal UGC event; see the camera event.
     */
    public static void reportUgcGalleryTapped() {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("UGC Gallery Tapped", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "UGC Gallery Tapped - unable to track", e);
        }
    }

    /**
     * Minimal event sent when the location prompt appears during UGC posting.
     */
    public static void reportUgcLocationPromptShown() {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props = getProps();
            setUserProps(props);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("UGC Location Prompt Shown", props);
        }catch(JSONException | NullPointerException e){

            Log.e(TAG, "UGC Location Prompt Shown - unable to track", e);
        }
    }

    /**
     * Minimal UGC event; the media count is not sent here, only in the submit events.
     */
    public static void reportUgcMediaAdded() {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("UGC Media Added", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "UGC Media Added - unable to track", e);
        }
    }

    /**
     * The onboarding story fields are followed by the edited text under editedPost. No district
     * fields are added, so the session district remains.
     */
    public static void reportUgcOnboardingPostEdited(StoryModel story,String editedPost) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("videoTitle", story.getTitle());

            props.put("creatorId", story.getCreatorId());
            props.put("creator", story.getCreator());

            props.put("editedPost", editedPost);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("UGC Onboarding Post Edited", props);
        }catch (JSONException | NullPointerException e) {
        Log.e(TAG, "UGC Onboarding Post Edited - unable to track", e);
        }
    }

    /**
     * The post text is stored under ugcPostText.
     */
    public static void reportUgcOnboardingPostSubmitTapped(StoryModel story, String ugcPostText) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("videoTitle", story.getTitle());

            props.put("creatorId", story.getCreatorId());
            props.put("creator", story.getCreator());

            props.put("ugcPostText", ugcPostText);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("UGC Onboarding Post Submit Tapped", props);
        }catch (JSONException | NullPointerException e) {
            Log.e(TAG, "UGC Onboarding Post Submit Tapped - unable to track", e);
        }
    }

    /**
     * The same text is stored under ugcPost, not ugcPostText as in the submit-tap event, so the
     * two events name the field differently.
     */
    public static void reportUgcOnboardingPostSubmitted(StoryModel story, String ugcPostText) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("videoTitle", story.getTitle());

            props.put("creatorId", story.getCreatorId());
            props.put("creator", story.getCreator());

            props.put("ugcPost", ugcPostText);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("UGC Onboarding Post Submitted", props);
        }catch (JSONException | NullPointerException e) {
            Log.e(TAG, "UGC Onboarding Post Submitted - unable to track", e);
        }
    }

    /**
     * Story identity and creator fields only, with no post text.
     */
    public static void reportUgcOnboardingScreenShown(StoryModel story) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("videoTitle", story.getTitle());

            props.put("creatorId", story.getCreatorId());
            props.put("creator", story.getCreator());

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("UGC Onboarding Screen Shown", props);
        }catch (JSONException | NullPointerException e) {
            Log.e(TAG, "UGC Onboarding Screen Shown - unable to track", e);
        }
    }

    /**
     * Same fields as the screen-shown event, under the skip name.
     */
    public static void reportUgcOnboardingSkipTapped(StoryModel story) {
        Context context = MyApplication.getAppContext();
        try{
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoId", story.getStoryId());
            props.put("storyId", story.getStoryId());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("videoTitle", story.getTitle());

            props.put("creatorId", story.getCreatorId());
            props.put("creator", story.getCreator());

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("UGC Onboarding Skip Tapped", props);
        }catch (JSONException | NullPointerException e) {
            Log.e(TAG, "UGC Onboarding Skip Tapped - unable to track", e);
        }
    }

    /**
     * postSubmitCount is read from the session at call time, so it holds whatever count the
     * session stores when this runs. mediaCount is the caller's number of attached media.
     */
    public static void reportUgcPostSubmitted(String storyId, int ugcMediaCount) {
        Context context = MyApplication.getAppContext();
        SessionManager sessionManager = SessionManager.getInstance();

        try {
            JSONObject props  = getProps();
            setUserProps(props);
            props.put("postSubmitCount", sessionManager.getKeyUgcPostedCount());
            props.put("storyId", storyId);
            props.put("mediaCount", ugcMediaCount);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("UGC Post Submitted", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "UGC Post Submitted - unable to track", e);
        }
    }

    /**
     * Same three keys as the submitted event, read the same way, under the button-tapped name.
     */
    public static void reportUgcSubmitButtonTapped(String storyId, int mediaCount) {
        Context context = MyApplication.getAppContext();
        SessionManager sessionManager = SessionManager.getInstance();
        try {
            JSONObject props  = getProps();
            setUserProps(props);
            props.put("storyId", storyId);
            props.put("postSubmitCount", sessionManager.getKeyUgcPostedCount());
            props.put("mediaCount", mediaCount);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("UGC Submit Button Tapped", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "UGC Submit Button Tapped - unable to track", e);
        }
    }

    /**
     * Minimal UGC event.
     */
    public static void reportUgcVideoRecordTapped() {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("UGC Video Record Tapped", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "UGC Video Record Tapped - unable to track", e);
        }
    }

    /**
     * Minimal UGC event.
     */
    public static void reportUgcVideoTapped() {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props = getProps();
            setUserProps(props);
            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            applicationContext.getMixpanel().track("UGC Video Tapped", props);
        } catch (JSONException | NullPointerException e) {

            Log.e(TAG, "UGC Video Tapped - unable to track", e);
        }
    }

    /**
     * The playback position in milliseconds is converted to whole seconds for videoDuration.
     */
    public static void reportVideoDuration(StoryModel story, long videoPositionMillis) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoTitle", story.getTitle());
            props.put("storyId", story.getStoryId());
            props.put("videoId", story.getStoryId());
            props.put("districtId", story.getDistrictId());
            props.put("districtName", story.getDistrictName());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            // TimeUnit truncates instead of rounding: 12,999 ms becomes 12 seconds, and any
            // position under 1,000 ms becomes 0.
            props.put("videoDuration", TimeUnit.MILLISECONDS.toSeconds(videoPositionMillis));
            props.put("viralFactor", story.getViralFactor());
            props.put("tags",story.getTags());

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Video Duration", props);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "Video Duration - unable to track", e);
        }
    }

    /**
     * Overload for callers without a StoryModel, sent under the same Video Duration name. It has
     * the same seconds truncation but no feedTagName, so events from the two overloads differ in
     * that key.
     */
    public static void reportVideoDuration(String storyId, int districtId, String districtName, String storyCategory, String storyTitle, long videoPositionMillis, int viralFactor, List<String> tagList) {
        Context context = MyApplication.getAppContext();
        try {
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoTitle", storyTitle);
            props.put("storyId", storyId);
            props.put("videoId", storyId);
            props.put("districtId", districtId);
            props.put("districtName", districtName);
            props.put("videoCat", storyCategory);
            props.put("videoDuration", TimeUnit.MILLISECONDS.toSeconds(videoPositionMillis));
            props.put("viralFactor", viralFactor);
            props.put("tags",tagList);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track("Video Duration", props);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "Video Duration - unable to track", e);
        }
    }

    /**
     * Sends one progress milestone for a story. The label comes from progressLabel, and for UGC
     * stories the medium at ugcMediaPosition is described.
     */
    public static void reportVideoProgressPercent(StoryModel story, double progressPercent,int ugcMediaPosition) {
        Context context = MyApplication.getAppContext();

        // Keys are autoboxed Doubles compared with Double.equals, so only exactly 0.25, 0.5, 0.75
        // or 0.97 find a label. A computed value such as 0.2501 gives a null event name.
        Map<Double, String> progressLabel = new HashMap<Double, String>() {{
            put(.25, "25 Percent Video");
            put(.50, "50 Percent Video");
            put(.75, "75 Percent Video");
            put(.97, "100 Percent Video"); // 97% progress is reported as the full video
        }};

        try {
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoTitle", story.getTitle());
            props.put("storyId", story.getStoryId());
            props.put("videoId", story.getStoryId());
            props.put("districtId", story.getDistrictId());
            props.put("districtName", story.getDistrictName());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("viralFactor", story.getViralFactor());
            props.put("tags",story.getTags());

            // Only UGC stories add media fields. ugcMediaPosition must index the story's media
            // list, and a null medium fails on getFileType and is caught.
            if(story.isUgc()) {
                UgcMedium ugcMedium = story.getUgcMedia().get(ugcMediaPosition);
                props.put("ugcMediaType", ugcMedium.getFileType());

                String file;
                // The dash file is preferred when non-empty. TextUtils.isEmpty treats null and an
                // empty string alike, so either falls back to getFile.
                if (!TextUtils.isEmpty(ugcMedium.getDashFile()))
                    file = ugcMedium.getDashFile();
                else
                    file = ugcMedium.getFile();

                props.put("ugcMediaFile", file);
                props.put("ugcMediaPosition", ugcMediaPosition);
            }

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            // The same lookup is repeated in the catch, so a missing label is logged as null.
            applicationContext.getMixpanel().track(progressLabel.get(progressPercent), props);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, progressLabel.get(progressPercent) + " - unable to track", e);
        }
    }

    /**
     * Overload without a StoryModel. It sends no UGC or feedTagName fields but uses the same four
     * exact progress values.
     */
    public static void reportVideoProgressPercent(String storyId, int districtId, String districtName, String storyCategory, String storyTitle, double progressPercent, int viralFactor, List<String> tagList) {
        Context context = MyApplication.getAppContext();

        Map<Double, String> progressLabel = new HashMap<Double, String>() {{
            put(.25, "25 Percent Video");
            put(.50, "50 Percent Video");
            put(.75, "75 Percent Video");
            put(.97, "100 Percent Video"); // 97% progress is reported as the full video
        }};

        try {
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoTitle", storyTitle);
            props.put("storyId", storyId);
            props.put("videoId", storyId);
            props.put("districtId", districtId);
            props.put("districtName", districtName);
            props.put("videoCat", storyCategory);
            props.put("viralFactor", viralFactor);
            props.put("tags",tagList);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track(progressLabel.get(progressPercent), props);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, progressLabel.get(progressPercent) + " - unable to track", e);
        }
    }

    /**
     * Sends one seconds milestone for a story. Only 3, 5, 10, 15 and 30 have labels; any other
     * second, such as 7, gives a null event name.
     */
    public static void reportVideoProgressSeconds(StoryModel story, int progressSeconds, int ugcMediaPosition) {
        Context context = MyApplication.getAppContext();

        Map<Integer, String> progressLabel = new HashMap<Integer, String>() {{
            put(3, "3 Second Video");
            put(5, "5 Second Video");
            put(10, "10 Second Video");
            put(15, "15 Second Video");
            put(30, "30 Second Video");
        }};

        try {
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoTitle", story.getTitle());
            props.put("storyId", story.getStoryId());
            props.put("videoId", story.getStoryId());
            props.put("districtId", story.getDistrictId());
            props.put("districtName", story.getDistrictName());
            props.put("videoCat", story.getCategoryName());
            props.put("feedTagName", story.getFeedTagName());
            props.put("viralFactor", story.getViralFactor());
            props.put("tags",story.getTags());

            if(story.isUgc()) {
                UgcMedium ugcMedium = story.getUgcMedia().get(ugcMediaPosition);
                // A null medium returns from inside the try with no event and no log line. The
                // percent variant instead reaches the catch on getFileType and logs.
                if (ugcMedium == null)
                    return;

                props.put("ugcMediaType", ugcMedium.getFileType());

                String file;
                if (!TextUtils.isEmpty(ugcMedium.getDashFile()))
                    file = ugcMedium.getDashFile();
                else
                    file = ugcMedium.getFile();

                props.put("ugcMediaFile", file);
                props.put("ugcMediaPosition", ugcMediaPosition);
            }

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();
            // The label lookup uses the boxed int, so the key must match exactly.
            applicationContext.getMixpanel().track(progressLabel.get(progressSeconds), props);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, progressLabel.get(progressSeconds) + " - unable to track", e);
        }
    }

    /**
     * Overload without a StoryModel, with the same five labelled seconds and no UGC or feedTagName
     * fields.
     */
    public static void reportVideoProgressSeconds(String storyId, int districtId, String districtName, String storyCategory, String storyTitle, int progressSeconds, int viralFactor, List<String> tagList) {
        Context context = MyApplication.getAppContext();

        Map<Integer, String> progressLabel = new HashMap<Integer, String>() {{
            put(3, "3 Second Video");
            put(5, "5 Second Video");
            put(10, "10 Second Video");
            put(15, "15 Second Video");
            put(30, "30 Second Video");
        }};

        try {
            JSONObject props  = getProps();
            setUserProps(props);

            props.put("videoTitle", storyTitle);
            props.put("storyId", storyId);
            props.put("videoId", storyId);
            props.put("districtId", districtId);
            props.put("districtName", districtName);
            props.put("videoCat", storyCategory);
            props.put("viralFactor", viralFactor);
            props.put("tags",tagList);

            MyApplication applicationContext = (MyApplication) context.getApplicationContext();

            applicationContext.getMixpanel().track(progressLabel.get(progressSeconds), props);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, progressLabel.get(progressSeconds) + " - unable to track", e);
        }
    }

    //===================== All user events end =====================

    //===================== Mixpanel people properties start =====================

    public static void setAllMixpanelPeopleProps(){

        // Copies the stored profile into the Mixpanel people profile. Nothing is caught here,
        // unlike the event methods, so a null app context or Mixpanel instance throws to the
        // caller.
        MyApplication context = (MyApplication) MyApplication.getAppContext().getApplicationContext();
        MixpanelAPI mixpanel = context.getMixpanel();
        SessionManager sm = SessionManager.getInstance();

        // A user id of 0 counts as no signed-in user, and then no people property is set at all.
        if(sm.getKeyUserId() != 0) {

            // The phone number is set whenever the id is nonzero.
            mixpanel.getPeople().set("user_phone_no",sm.getKeyMobileNumber());

            // name, age, gender and areaRoad are set only when user data is stored; getKeyUserData
            // is called again for each field.
            if(sm.getKeyUserData() != null){
                mixpanel.getPeople().set("name",sm.getKeyUserData().getName());
                mixpanel.getPeople().set("age",sm.getKeyUserData().getAge());
                mixpanel.getPeople().set("gender",sm.getKeyUserData().getGender());
                mixpanel.getPeople().set("areaRoad",sm.getKeyUserData().getAreaRoad());
            }
        }
    }

    /**
     * Sets one people property to a string value. No catch, so a failure reaches the caller.
     */
    public static void setMixpanelPeopleProp(String prop, String val){

        MyApplication context = (MyApplication) MyApplication.getAppContext().getApplicationContext();
        MixpanelAPI mixpanel  = context.getMixpanel();
        mixpanel.getPeople().set(prop,val);
    }

    /**
     * The int id is identified as its decimal string; userId 42 becomes "42". No catch here
     * either.
     */
    public static void setMixpanelDistinctId(int userId){

        // The user id becomes the distinct id of both the events and the people profile.
        MyApplication context = (MyApplication) MyApplication.getAppContext().getApplicationContext();
        MixpanelAPI mixpanel  = context.getMixpanel();
        mixpanel.identify(String.valueOf(userId));
        mixpanel.getPeople().identify(String.valueOf(userId));
    }


    /**
     * Registered super properties are attached by Mixpanel to each later track call from the
     * report methods. Only NullPointerException is caught.
     */
    public static void setMixpanelSuperProps(JSONObject props){

        Context context = MyApplication.getAppContext();

        try {

            MyApplication appContext = (MyApplication) context.getApplicationContext();
            MixpanelAPI mixpanel     = appContext.getMixpanel();

            mixpanel.registerSuperProperties(props);

        }catch(NullPointerException e){
            Log.e(TAG, "Setting Mixpanel SuperProperties failed", e);

        }
    }

    /**
     * Adds the signed-in user's fields from SessionManager. It has to run before any
     * event-specific put, because later puts of districtId, districtName, gender, age or
     * user_phone_no overwrite these values. A JSONException propagates to the calling report
     * method's catch.
     */
    private static void setUserProps(JSONObject props) throws JSONException {

        SessionManager session = SessionManager.getInstance();

        // userId is put even when it is 0, so events from a user without a stored id carry userId
        // 0.
        props.put("userId",session.getKeyUserId());
        props.put("user_phone_no",session.getKeyMobileNumber());
        props.put("districtId",session.getKeyDistrictId());
        props.put("districtName",session.getKeyDistrictName());

        // gender and age are added only when user data is stored; otherwise events carry neither
        // unless the caller adds them.
        if(session.getKeyUserData() != null){
            props.put("gender",session.getKeyUserData().getGender());
            props.put("age",session.getKeyUserData().getAge());
        }

        // ageInSystem comes from DateUtils and the stored sign-in date, and is added only when
        // that date is present.
        if(session.getKeySigninDate() != null)
            props.put("ageInSystem",DateUtils.getDaysBetweensignInAndToday(session.getKeySigninDate()));

    }
    //===================== Mixpanel people properties end =====================

    public enum StoryAction{
        /**
         * Each constant needs an entry in reportStoryAction's actionLabels, which gives its event
         * name. SHARE also adds referrer fields, and PROFILE_PIC_TAPPED adds a comment-creator
         * flag when a comment is given.
         */
        LIKE,
        SHARE,
        PLAY,
        FACEBOOK_SHARE,
        IMAGE_TAPPED,
        COMMENTS_ICON_TAPPED,
        REPORT_ABUSE,
        TITLE_TAPPED,
        PROFILE_PIC_TAPPED,
        VIEW_MORE_TAPPED,
        COMMENT_SUBMIT_ICON_TAPPED,
        COMMENT_SUBMITTED,
        BACK_PRESSED,
        COMMENTS_TEXT_BOX_TAPPED,
        FIRST_DRUMROLL_TAPPED,
        DRUMROLL_TAPPED,
        UGC_MEDIA_FULL_SCREEN_OPENED
    }

    /**
     * Mapped in reportStoryAction to the storyView strings: FEED gives feed and STORY_PAGE gives
     * storyPage.
     */
    public enum StoryActionSource{
        FEED,
        STORY_PAGE
    }
}
