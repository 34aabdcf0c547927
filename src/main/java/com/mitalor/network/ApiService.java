package com.mitalor.network;

import com.mitalor.model.AuthResponseModel;
import com.mitalor.model.DistrictRequestModel;
import com.mitalor.model.OTPResponse;
import com.mitalor.model.OnBoardApiResponse;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints relative to the client's base URL. Each Single emits one parsed response or
 * an error and does not repeat the request by itself.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("v1/users/bugle/reactNativeLogin")
    Single<AuthResponseModel> postReactNativeLogin(
            @Field("phone") String phone
    );

    /**
     * Latitude and longitude travel as decimal text in the form body, sent alongside the free-text
     * areaRoad.
     */
    @FormUrlEncoded
    @POST("v1/users/bugle/anonymousLogin")
    Single<AuthResponseModel> postAnonymousLogin(
            @Field("latitude") double latitude,
            @Field("longitude") double longitude,
            @Field("areaRoad") String areaRoad
    );

    @FormUrlEncoded
    @POST("v1/users/bugle/otpLogin")
    Single<AuthResponseModel> postOtpLogin(
            @Field("phone") String phone,
            @Field("latitude") double latitude,
            @Field("longitude") double longitude,
            @Field("areaRoad") String areaRoad
    );

    @GET("v1/districts")
    Single<DistrictRequestModel> getDistricts();

    @GET("v3/users/bugle/signupDate")
    Single<AuthResponseModel> getSignupDate();

    /**
     * districtId is appended as a query parameter, so the same path serves every district.
     */
    @GET("v3/onboarding/toolTips")
    Single<OnBoardApiResponse> getOnBoarding(@Query("districtId") int districtId);

    @FormUrlEncoded
    @POST("v5/otp/bugle/send")
    Single<OTPResponse> sendOtp(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("v5/otp/bugle/resend")
    Single<OTPResponse> resendOtp(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("v5/otp/bugle/verify")
    Single<AuthResponseModel> verifyOtp(
            @Field("phone") String phone,
            @Field("otp") String otp
    );

    /**
     * contacts is a single string field, so callers must serialize the whole contact list into it
     * before the call.
     */
    @FormUrlEncoded
    @POST("v3/drumroll/bugle/contacts/import")
    Single<ResponseBody> postDrumRollContacts(
            @Field("contacts") String contacts,
            @Field("storyId") String storyId
    );

    /**
     * Returns the raw ResponseBody, which is not parsed into a model.
     */
    @FormUrlEncoded
    @POST("v1/stories/bugle/storyAction")
    Single<ResponseBody> postStoryAction(
            @Field("storyId") String storyId,
            @Field("action") String action
    );
}
