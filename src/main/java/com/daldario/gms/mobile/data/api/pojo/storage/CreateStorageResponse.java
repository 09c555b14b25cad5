/*
 * Holds the storage id that the server returns when a storage is created.
 */
package com.daldario.gms.mobile.data.api.pojo.storage;

public class CreateStorageResponse {

    /**
     * GMS storage id
     */
    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
