package com.daldario.gms.mobile.client;

import com.daldario.gms.mobile.data.api.pojo.storage.CreateStorageResponse;

import java.io.File;
import java.util.Map;

/**
 * Implemented by the app to receive the results and errors of StorageManager.
 */
public interface StorageHandler {

    void createResponse(CreateStorageResponse response);

    void updateResponse(boolean success);

    void updateBinaryResponse(boolean success);

    void queryAllKeysResponse(Map<String, String> keys);

    void queryOneKeyResponse(String value);

    void queryBinaryResponse(File file);

    void deleteResponse(boolean success);

    void error(Exception exception);
}
