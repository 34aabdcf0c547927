/*
 * Declares a second set of Retrofit endpoints: profiles, district tabs, the push token,
 * notification reports, comments, story ids, post categories, story upload and paged feeds. Each
 * method returns a single-shot RxJava Single. Form methods send @Field values, and @Body methods
 * pass a whole model to the client's converter. @Path fills a placeholder in the UrlConfigs path,
 * and @Query appends URL parameters.
 */
package com.mitalor.network;

import com.mitalor.constants.UrlConfigs;
import com.mitalor.model.AuthResponseModel;
import com.mitalor.model.DistrictTabResponseModel;
import com.mitalor.model.IndividualStoryResponseModel;
import com.mitalor.model.NewsStoryModel;
import com.mitalor.model.PostCategoryResponse;
import com.mitalor.model.ProfileModel;
import com.mitalor.model.ProfileResponseModel;
import com.mitalor.model.StoriesResponseModel;
import com.mitalor.model.UgcPostModel;
import com.mitalor.model.UgcStoryIdModel;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface UgcApiService {

    @POST(UrlConfigs.URL_ANONYMOUS_LOGIN)
    Single<AuthResponseModel> postIntroAnonymousLogin();

    @FormUrlEncoded
    @POST(UrlConfigs.URL_OTP_LOGIN)
    Single<AuthResponseModel> postIntroOtpLogin(@Field("phone") String phone);

    /**
     * The path constant must contain an {id} placeholder, which Retrofit fills with the int; for
     * example, 42 replaces {id} with 42.
     */
    @GET(UrlConfigs.GET_USER_PROFILE)
    Single<ProfileResponseModel> getUserProfile(@Path("id") int id);

    /**
     * Both values become query parameters, and the boolean is written as true or false.
     */
    @GET(UrlConfigs.URL_GET_DISTRICT_TABS)
    Single<DistrictTabResponseModel> getDistrictTabs(
            @Query("districtId") int districtId,
            @Query("isOnboarding") boolean isOnboarding
    );

    @POST(UrlConfigs.URL_POST_PROFILE_INFO)
    Single<ProfileResponseModel> postProfileData(@Body ProfileModel profileModel);

    @FormUrlEncoded
    @POST(UrlConfigs.URL_POST_FIREBASE_REG_TOKEN)
    Single<ResponseBody> postFirebaseRegToken(@Field("firebaseRegToken") String firebaseRegToken);

    @FormUrlEncoded
    @POST(UrlConfigs.URL_POST_BASIC_PROFILE_INFO)
    Single<ProfileResponseModel> postBasicProfile(
            @Field("name") String name,
            @Field("gender") String gender,
            @Field("latitude") double latitude,
            @Field("longitude") double longitude,
            @Field("areaRoad") String areaRoad
    );

    @FormUrlEncoded
    @POST(UrlConfigs.URL_POST_REPORT_LOCATION)
    Single<ResponseBody> postReportLocation(
            @Field("latitude") double latitude,
            @Field("longitude") double longitude,
            @Field("districtName") String districtName
    );

    @FormUrlEncoded
    @POST(UrlConfigs.URL_POST_STORY_COMMENTS)
    Single<ResponseBody> postStoryComment(
            @Field("storyId") String storyId,
            @Field("comment") String comment
    );

    @GET(UrlConfigs.URL_GET_UGC_STORY_ID)
    Single<UgcStoryIdModel> getUgcStoryId();

    @GET(UrlConfigs.URL_GET_POST_CATEGORIES)
    Single<PostCategoryResponse> getPostCategories(@Query("districtId") int districtId);

    /**
     * Uploads the whole UgcPostModel, including its media list, as the request body. The reply is
     * the same UgcStoryIdModel type that getUgcStoryId returns.
     */
    @POST(UrlConfigs.URL_POST_UGC_STORY)
    Single<UgcStoryIdModel> postUgcStory(@Body UgcPostModel ugcPost);

    @FormUrlEncoded
    @POST(UrlConfigs.URL_POST_NOTIFICATION_OPENED)
    Single<ResponseBody> postNotificationOpened(@Field("notificationId") String notificationId);

    @FormUrlEncoded
    @POST(UrlConfigs.URL_POST_NOTIFICATION_RECEIVED)
    Single<ResponseBody> postNotificationReceived(@Field("notificationId") String notificationId);

    @GET
    Single<StoriesResponseModel> getStoriesFeed(
            @Url String url,
            @Query("query") String query,
            @Query("appVersion") int appVersion,
            @Query("page") int page
    );

    /**
     * Unlike getUserProfile, the id here is a String, inserted into the {id} segment as given.
     */
    @GET(UrlConfigs.URL_GET_INDIVIDUAL_STORY)
    Single<IndividualStoryResponseModel> getStoryById(@Path("id") String id);

    @POST(UrlConfigs.URL_POST_NEWS)
    Single<ResponseBody> postNews(@Body NewsStoryModel newsStoryModel);
}
