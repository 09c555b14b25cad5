package com.daldario.gms.mobile.data.api.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A service dialog as the server answers it; absent fields are null.
 */
public class DialogResponse {

    @SerializedName("_id")
    String id;

    @SerializedName("_action")
    String action;

    @SerializedName("_label")
    String label;

    @SerializedName("_tel_url")
    String telUrl;

    public String getId() {
        return id;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public String getTelUrl() {
        return telUrl;
    }
}
