/*
 * Keeps one lazily built Retrofit instance and hands out API interfaces from it. The first call to
 * either getter builds an OkHttp client whose interceptor adds a bearer token, then the Retrofit
 * with Gson for bodies and RxJava 2 for call results; every later call reuses that instance.
 */
package com.mitalor.network;

import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.utils.SessionManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the two API services once, on the base URL of the api_base_url setting. Each request
 * carries the signed-in session's token, once there is one.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    private RetrofitClient() {
    }

    /**
     * Synchronized so two threads calling at once cannot build two clients; the application
     * context must be available, since the base URL is read from resources.
     */
    private static synchronized Retrofit getClient() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        // Read on every request, not at build time, so a token saved after sign-in
                        // applies to later calls without rebuilding the client; a null token sends
                        // the request unchanged.
                        String token = SessionManager.getInstance().getKeyToken();
                        Request request = chain.request();
                        if (token != null) {
                            request = request.newBuilder()
                                    .header("Authorization", "Bearer " + token)
                                    .build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(MyApplication.getAppContext().getString(R.string.api_base_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static ApiService getApiService() {
        return getClient().create(ApiService.class);
    }

    public static UgcApiService getUgcApiService() {
        return getClient().create(UgcApiService.class);
    }
}
