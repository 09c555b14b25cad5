package com.daldario.gms.mobile.data.api;

import com.daldario.gms.mobile.data.api.pojo.DialogResponse;

import java.util.Map;

import io.reactivex.Single;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Service endpoints of the GMS REST API.
 */
public interface CallbackApi {

    /**
     * Starts the named service with the options as form fields.
     */
    @FormUrlEncoded
    @POST("service/{serviceName}")
    Single<DialogResponse> startCallback(@Path("serviceName") String serviceName, @FieldMap Map<String, String> options);

    /**
     * Posts to a sync URL relative to the base URL, e.g. "service/ID/ACTION".
     */
    @POST
    Single<DialogResponse> startCallback(@Url String syncUrl);
}
