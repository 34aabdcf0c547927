package com.mitalor.network;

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

    @POST("v1/users/bugle/anonymousLogin")
    Single<AuthResponseModel> postIntroAnonymousLogin();

    @FormUrlEncoded
    @POST("v1/users/bugle/otpLogin")
    Single<AuthResponseModel> postIntroOtpLogin(@Field("phone") String phone);

    /**
     * The int id is substituted into the {id} path segment.
     */
    @GET("v3/users/bugle/profile/{id}")
    Single<ProfileResponseModel> getUserProfile(@Path("id") int id);

    /**
     * Both values are sent as query parameters, and the boolean is written as the text true or
     * false.
     */
    @GET("v5/bugle/districtTabConfigs")
    Single<DistrictTabResponseModel> getDistrictTabs(
            @Query("districtId") int districtId,
            @Query("isOnboarding") boolean isOnboarding
    );

    /**
     * The ProfileModel is serialized by the configured converter into the request body instead of
     * form fields.
     */
    @POST("v3/users/bugle/profile")
    Single<ProfileResponseModel> postProfileData(@Body ProfileModel profileModel);

    @FormUrlEncoded
    @POST("v3/users/bugle/firebaseRegToken")
    Single<ResponseBody> postFirebaseRegToken(@Field("firebaseRegToken") String firebaseRegToken);

    @FormUrlEncoded
    @POST("v3/users/bugle/basicProfile")
    Single<ProfileResponseModel> postBasicProfile(
            @Field("name") String name,
            @Field("gender") String gender,
            @Field("latitude") double latitude,
            @Field("longitude") double longitude,
            @Field("areaRoad") String areaRoad
    );

    /**
     * districtName is sent as plain text next to the coordinates.
     */
    @FormUrlEncoded
    @POST("v3/bugle/location")
    Single<ResponseBody> postReportLocation(
            @Field("latitude") double latitude,
            @Field("longitude") double longitude,
            @Field("districtName") String districtName
    );

    @FormUrlEncoded
    @POST("v3/comments/bugle")
    Single<ResponseBody> postStoryComment(
            @Field("storyId") String storyId,
            @Field("comment") String comment
    );

    @GET("v3/ugc/bugle/generateId")
    Single<UgcStoryIdModel> getUgcStoryId();

    /**
     * Categories are requested per district, so a different districtId may return a different
     * list.
     */
    @GET("v4/ugc/bugle/categories")
    Single<PostCategoryResponse> getPostCategories(@Query("districtId") int districtId);

    @POST("v3/ugc/bugle")
    Single<UgcStoryIdModel> postUgcStory(@Body UgcPostModel ugcPost);

    @FormUrlEncoded
    @POST("v3/bugle/notificationOpened")
    Single<ResponseBody> postNotificationOpened(@Field("notificationId") String notificationId);

    @FormUrlEncoded
    @POST("v3/bugle/notificationReceived")
    Single<ResponseBody> postNotificationReceived(@Field("notificationId") String notificationId);

    @GET
    Single<StoriesResponseModel> getStoriesFeed(
            @Url String url,
            @Query("query") String query,
            @Query("appVersion") int appVersion,
            @Query("page") int page
    );

    /**
     * Story ids are strings here, unlike the int profile id above.
     */
    @GET("v4/stories/bugle/{id}")
    Single<IndividualStoryResponseModel> getStoryById(@Path("id") String id);

    @POST("v1/stories")
    Single<ResponseBody> postNews(@Body NewsStoryModel newsStoryModel);
}
