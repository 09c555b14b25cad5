/*
 * Declares the storage REST endpoints: a multipart upload creates an entry, and later calls
 * address it by the id from that answer, with ttl and key as path segments.
 */
package com.daldario.gms.mobile.data.api;

import com.daldario.gms.mobile.data.api.pojo.storage.CreateStorageResponse;

import java.util.Map;

import io.reactivex.Single;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Storage endpoints of the GMS REST API; ttl is in seconds.
 */
public interface StorageApi {

    /**
     * The answer carries the new storage id that every other endpoint needs.
     */
    @Multipart
    @POST("storage/{ttl}")
    Single<CreateStorageResponse> create(@Path("ttl") int ttl, @Part MultipartBody.Part file);

    @Multipart
    @POST("storage/{id}/{ttl}")
    Single<ResponseBody> update(@Path("id") String storageId, @Path("ttl") int ttl, @Part MultipartBody.Part file);

    @Multipart
    @POST("storage/binary/{id}/{ttl}")
    Single<ResponseBody> updateBinary(@Path("id") String storageId, @Path("ttl") int ttl, @Part MultipartBody.Part file);

    @GET("storage/{id}")
    Single<Map<String, String>> queryAllKeys(@Path("id") String storageId);

    /**
     * Single<String> is served by the scalars converter, so the value comes back as the raw body
     * text.
     */
    @GET("storage/{id}/{key}")
    Single<String> queryOneKey(@Path("id") String storageId, @Path("key") String key);

    /**
     * Wrapped in Response so the caller gets the status and headers along with the raw body for
     * writing to disk.
     */
    @GET("storage/binary/{id}/{key}")
    Single<Response<ResponseBody>> queryBinary(@Path("id") String storageId, @Path("key") String key);

    /**
     * Answers with the raw body; its content is not parsed.
     */
    @DELETE("storage/{id}")
    Single<ResponseBody> delete(@Path("id") String storageId);
}
