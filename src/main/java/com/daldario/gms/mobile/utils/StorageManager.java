/*
 * Wraps the storage endpoints of the server for one StorageHandler. Every method runs its request
 * on the io scheduler and hands the result or the error to the handler on the main thread. The
 * create, update and binary update paths first turn a content URI into a multipart file part.
 * Binary queries pass the raw response to FileUtils, which writes the file and reports back to the
 * handler itself. Calls are not waited for, so a caller learns of the outcome only through the
 * handler.
 */
package com.daldario.gms.mobile.utils;

import android.content.Context;
import android.net.Uri;

import com.daldario.gms.mobile.client.StorageHandler;
import com.daldario.gms.mobile.data.api.StorageApi;
import com.daldario.gms.mobile.data.api.pojo.storage.CreateStorageResponse;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;

public class StorageManager {

    /**
     * Receives every result and error; these fields are package-private and are set once in the
     * constructor.
     */
    StorageHandler storageHandler;
    StorageApi storageApi;
    Context context;

    /**
     * The StorageApi is built once here and reused by every call on this instance.
     */
    public StorageManager(Context context, StorageHandler storageHandler) {
        this.storageHandler = storageHandler;
        Retrofit retrofit = ApiUtils.getRetrofit(context, false);
        this.storageApi = retrofit.create(StorageApi.class);
        this.context = context;
    }

    /**
     * Create a storage with the file at the given path
     *
     * @param ttl
     * @param path
     */
    public void create(int ttl, Uri path) {
        // The URI is turned into a file path by FileUtils; the MIME type comes from the content
        // resolver for the same URI, and the part has none when the resolver knows none.
        File file = new File(FileUtils.getPath(context, path));
        String type = context.getContentResolver().getType(path);
        // MediaType is left null when the resolver reports no type for the URI.
        MediaType mediaType = type == null ? null : MediaType.parse(type);
        RequestBody fileBody = RequestBody.create(mediaType, file);
        // The file name serves as both the form field name and the uploaded file name.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData(file.getName(), file.getName(), fileBody);

        // ttl is sent together with the file part; the handler receives the parsed creation
        // response.
        Single<CreateStorageResponse> createStorage = storageApi.create(ttl, filePart);
        createStorage
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        createStorageResponse -> {
                            storageHandler.createResponse(createStorageResponse);
                        }, throwable -> {
                            storageHandler.error(new Exception(throwable));
                        }
                );
    }

    /**
     * Upadate storage with given path
     *
     * @param storageId
     * @param ttl
     * @param path
     */
    public void update(String storageId, int ttl, Uri path) {
        File file = new File(FileUtils.getPath(context, path));
        String type = context.getContentResolver().getType(path);
        MediaType mediaType = type == null ? null : MediaType.parse(type);
        RequestBody fileBody = RequestBody.create(mediaType, file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData(file.getName(), file.getName(), fileBody);
        Single<ResponseBody> updateStorage = storageApi.update(storageId, ttl, filePart);
        updateStorage
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        responseBody -> {
                            // Any body counts as success; its content is not read.
                            storageHandler.updateResponse(true);
                        }, throwable -> {
                            // On failure the handler first gets false and then the error.
                            storageHandler.updateResponse(false);
                            storageHandler.error(new Exception(throwable));
                        }
                );
    }

    /**
     * Update storage binary type
     *
     * @param storageId
     * @param ttl
     * @param path
     */
    public void updateBinary(String storageId, int ttl, Uri path) {
        File file = new File(FileUtils.getPath(context, path));
        String type = context.getContentResolver().getType(path);
        MediaType mediaType = type == null ? null : MediaType.parse(type);
        RequestBody fileBody = RequestBody.create(mediaType, file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData(file.getName(), file.getName(), fileBody);
        Single<ResponseBody> updateBinaryStorage = storageApi.updateBinary(storageId, ttl, filePart);
        updateBinaryStorage
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        responseBody -> {
                            // Same rule as update: any body means true, and a failure reports
                            // false before the error.
                            storageHandler.updateBinaryResponse(true);
                        }, throwable -> {
                            storageHandler.updateBinaryResponse(false);
                            storageHandler.error(new Exception(throwable));
                        }
                );
    }

    /**
     * Query all keys from storageId
     *
     * @param storageId
     */
    public void queryAllKeys(String storageId) {
        // The handler receives the whole key-to-value map that the server returns.
        Single<Map<String, String>> allKeys = storageApi.queryAllKeys(storageId);
        allKeys
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        keys -> {
                            storageHandler.queryAllKeysResponse(keys);
                        }, throwable -> {
                            storageHandler.error(new Exception(throwable));
                        }
                );
    }

    /**
     * Query one key
     *
     * @param storageId
     * @param key
     */
    public void queryOneKey(String storageId, String key) {
        Single<String> oneKey = storageApi.queryOneKey(storageId, key);
        oneKey
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        value -> {
                            storageHandler.queryOneKeyResponse(value);
                        }, throwable -> {
                            storageHandler.error(new Exception(throwable));
                        }
                );
    }

    /**
     * Query a binary key
     *
     * @param storageId
     * @param fileName
     */
    public void queryBinary(String storageId, String fileName) {
        // Requests the full Retrofit Response rather than the body alone, so the headers can reach
        // FileUtils with the content.
        Single<Response<ResponseBody>> binary = storageApi.queryBinary(storageId, fileName);
        binary
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            // The raw body and its headers are handed to FileUtils with the
                            // handler and the requested name; FileUtils writes the file on the io
                            // scheduler and calls the handler back on the main thread.
                            FileUtils.writeResponseBodyToDisk(response.body(), response.headers(), storageHandler, fileName);
                        }, throwable -> {
                            storageHandler.error(new Exception(throwable));
                        }
                );
    }


    /**
     * Delete the given storage
     *
     * @param storageId
     */
    public void delete(String storageId) {
        Single<ResponseBody> deleteStorage = storageApi.delete(storageId);
        deleteStorage
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        responseBody -> {
                            // Success reports true; on failure the error is sent before false, the
                            // reverse of the order used by update.
                            storageHandler.deleteResponse(true);
                        }, throwable -> {
                            storageHandler.error(new Exception(throwable));
                            storageHandler.deleteResponse(false);
                        }
                );
    }


}
