package com.daldario.gms.mobile.client;

import com.daldario.gms.mobile.data.api.pojo.DialogResponse;

/**
 * Implemented by the app to receive the dialogs and errors of SettingsManager.
 */
public interface SettingsHandler {

    void dial(DialogResponse dialog);

    void onError(Exception exception);
}
