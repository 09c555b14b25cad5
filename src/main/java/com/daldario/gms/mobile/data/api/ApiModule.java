/*
 * Builds a Retrofit client for the GMS REST API from protocol, host, port, app and API version,
 * with a request interceptor on its OkHttp client and RxJava2 Single return types.
 */
package com.daldario.gms.mobile.data.api;

import android.content.Context;

import com.daldario.gms.mobile.data.retrofit.GmsRequestInterceptor;
import com.daldario.gms.mobile.utils.ApiUtils;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client of the GMS REST API.
 */
public class ApiModule {

    /**
     * Plain-text answers go through the scalars converter, JSON through Gson.
     */
    public Retrofit getRetrofit(boolean secure, String host, int port, String app, String apiVersion, Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new GmsRequestInterceptor(context))
                .build();
        // Retrofit asks converters in the order added; scalars only takes String and primitive
        // types, so those bodies stay raw text and the rest go to Gson. ApiUtils.getUrl returns
        // null for an empty host or app, which baseUrl rejects with an exception.
        return new Retrofit.Builder()
                .baseUrl(ApiUtils.getUrl(secure, host, Integer.toString(port), app, apiVersion))
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(ApiUtils.provideGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
