package com.daldario.gms.mobile.data.api.pojo;

/**
 * The service id and action that a push sync message carries.
 */
public class FcmSyncMessage {

    String id;
    String action;

    public FcmSyncMessage(String id, String action) {
        this.id = id;
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * The service path below "service/", e.g. "ID/ACTION".
     */
    public String getSyncUri() {
        return id + "/" + action;
    }
}
