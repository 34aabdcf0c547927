/*
 * Declares Retrofit endpoints for sign-in, OTP send/resend/verify, district and onboarding lookup,
 * contacts upload and story actions. Each call returns an RxJava Single that emits the parsed
 * response once or signals an error. Paths come from UrlConfigs constants. @FormUrlEncoded methods
 * send their @Field arguments as a form body, with doubles written as decimal strings.
 */
package com.mitalor.network;

import com.mitalor.constants.UrlConfigs;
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

public interface ApiService {

    @FormUrlEncoded
    @POST(UrlConfigs.URL_REACT_NATIVE_LOGIN)
    Single<AuthResponseModel> postReactNativeLogin(
            @Field("phone") String phone
    );

    /**
     * Posts the given coordinates and area/road text as form fields; postOtpLogin sends the same
     * three plus the phone number.
     */
    @FormUrlEncoded
    @POST(UrlConfigs.URL_ANONYMOUS_LOGIN)
    Single<AuthResponseModel> postAnonymousLogin(
            @Field("latitude") double latitude,
            @Field("longitude") double longitude,
            @Field("areaRoad") String areaRoad
    );

    @FormUrlEncoded
    @POST(UrlConfigs.URL_OTP_LOGIN)
    Single<AuthResponseModel> postOtpLogin(
            @Field("phone") String phone,
            @Field("latitude") double latitude,
            @Field("longitude") double longitude,
            @Field("areaRoad") String areaRoad
    );

    @GET(UrlConfigs.URL_GET_DISTRICTS)
    Single<DistrictRequestModel> getDistricts();

    @GET(UrlConfigs.GET_SIGNUP_DATE)
    Single<AuthResponseModel> getSignupDate();

    @GET(UrlConfigs.URL_GET_ONBOARDING)
    Single<OnBoardApiResponse> getOnBoarding(@Query("districtId") int districtId);

    @FormUrlEncoded
    @POST(UrlConfigs.URL_OTP_SEND)
    Single<OTPResponse> sendOtp(@Field("phone") String phone);

    @FormUrlEncoded
    @POST(UrlConfigs.URL_OTP_RESEND)
    Single<OTPResponse> resendOtp(@Field("phone") String phone);

    @FormUrlEncoded
    @POST(UrlConfigs.URL_OTP_VERIFY)
    Single<AuthResponseModel> verifyOtp(
            @Field("phone") String phone,
            @Field("otp") String otp
    );

    /**
     * ResponseBody hands back the raw, unparsed body. contacts travels as one string field, so the
     * caller must encode any list of contacts into a single string.
     */
    @FormUrlEncoded
    @POST(UrlConfigs.URL_POST_DRUM_ROLL_CONTACTS)
    Single<ResponseBody> postDrumRollContacts(
            @Field("contacts") String contacts,
            @Field("storyId") String storyId
    );

    @FormUrlEncoded
    @POST(UrlConfigs.URL_POST_STORY_ACTION)
    Single<ResponseBody> postStoryAction(
            @Field("storyId") String storyId,
            @Field("action") String action
    );
}
