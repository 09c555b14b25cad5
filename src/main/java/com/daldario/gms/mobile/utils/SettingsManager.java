/*
 * Keeps one shared instance that saves and loads app settings in the default SharedPreferences and
 * starts server dialogs that end at the SettingsHandler. connect, startDialog and handleMessage
 * each make a network call, and every dialog that comes back passes through handleDialog to the
 * handler. Errors from all of these paths go to the same handler's onError. createInstance must
 * run before getInstance returns anything but null. A push message is parsed into an id and an
 * action, and when an action is present it becomes a sync call whose dialog reaches the handler
 * the same way.
 */
package com.daldario.gms.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daldario.gms.mobile.client.SettingsHandler;
import com.daldario.gms.mobile.data.api.CallbackApi;
import com.daldario.gms.mobile.data.api.pojo.DialogResponse;
import com.daldario.gms.mobile.data.api.pojo.FcmSyncMessage;
import com.daldario.gms.mobile.data.exception.MessageException;
import com.google.gson.Gson;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class SettingsManager {

    /**
     * Holds the one shared instance; it stays null until createInstance first runs.
     */
    private static SettingsManager settingsManager = null;
    /**
     * Default preferences read by startDialog; the save and load methods fetch the same default
     * preferences again from context instead of using this field.
     */
    private SharedPreferences sharedPreferences;
    private Context context;
    private Gson gson;
    /**
     * One client reused by every startDialog call; gson then parses the body it returns.
     */
    private OkHttpClient httpClient;

    /**
     * Receives every dialog and every error from the network paths of this class.
     */
    private SettingsHandler settingsHandler;

    /**
     * Private, so createInstance is the only way to build the instance.
     */
    private SettingsManager(Context context, SettingsHandler settingsHandler) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        httpClient = new OkHttpClient();
        gson = ApiUtils.provideGson();
        this.settingsHandler = settingsHandler;
    }

    /**
     * Created a singleton instance
     *
     * @param context         to magage settings
     * @param settingsHandler for callback
     * @return the singleton
     */
    public static SettingsManager createInstance(Context context, SettingsHandler settingsHandler) {
        // Only the first call constructs the instance; later calls return it unchanged and ignore
        // their context and handler arguments.
        if (settingsManager == null) {
            settingsManager = new SettingsManager(context, settingsHandler);
        }
        return getInstance();
    }

    /**
     * get a previously instantiate SettingsManager
     *
     * @return the settings manager
     */
    public static SettingsManager getInstance() {
        return settingsManager;
    }

    /**
     * Based on a direct connection with a service (name or id), launch the service.
     *
     * @param serviceName URI of the service (can be the service ID or the service name
     *                    <p>
     *                    Launch a callback for the given service and with the given body
     * @return whether the server answered with a dialog; waits for that answer
     */
    public boolean connect(String serviceName, Map<String, String> options) {

        // A new CallbackApi is created on each call from the Retrofit that ApiUtils returns.
        Retrofit retrofit = ApiUtils.getRetrofit(context, false);
        CallbackApi callbackApi = retrofit.create(CallbackApi.class);

        Single<DialogResponse> dialog = callbackApi.startCallback(serviceName, options);

        // Set on the io scheduler when the dialog or the error arrives; connect waits for that,
        // not for the main thread, where the handler is called afterwards.
        AtomicBoolean success = new AtomicBoolean(false);
        CountDownLatch answered = new CountDownLatch(1);

        dialog
                .subscribeOn(Schedulers.io())
                .doOnEvent((d, throwable) -> {
                    // On error the dialog argument is null, so success stays false and the latch
                    // is still released.
                    success.set(d != null);
                    answered.countDown();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        d -> {
                            handleDialog(d);
                        }, throwable -> {
                            settingsHandler.onError(new Exception(throwable));
                        }
                );

        try {
            // Blocks the calling thread until the dialog or the error has arrived on the io
            // scheduler.
            answered.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method then returns whatever success holds, which
            // is false if no answer had arrived.
            Thread.currentThread().interrupt();
        }
        return success.get();
    }

    /**
     * Single route from every network path to the handler; from startDialog it can receive null.
     */
    private void handleDialog(DialogResponse dialog) {
        settingsHandler.dial(dialog);
    }

    /**
     * Start a dialog
     *
     * @param syncUri the given URI to start a dialog
     */
    public void startDialog(String syncUri) {
        // Reads the name that saveDatas or saveString stored under USER_NAME; it is null when none
        // was ever saved.
        String gmsUser = sharedPreferences.getString(PreferenceType.USER_NAME.toString(), null);
        Request.Builder builder = new Request.Builder()
                .url(syncUri);

        if (gmsUser != null && !gmsUser.isEmpty()) {
            builder.addHeader(Globals.GMS_USER_HEADER, gmsUser);
        }
        Request request = builder.build();

        // enqueue returns at once, and OkHttp calls back on its own worker thread, not on the main
        // thread as the Rx paths do.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                settingsHandler.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Stays null when the status is not successful or the body cannot be parsed.
                DialogResponse dialogResponse = null;
                if (response.isSuccessful()) {
                    try {
                        dialogResponse = gson.fromJson(response.body().charStream(), DialogResponse.class);
                    } catch (Exception e) {
                        settingsHandler.onError(e);
                    }
                } else {
                    settingsHandler.onError(new MessageException("Negative response for Dialog request"));
                }
                // Closes the response once the body has been read; handleDialog then runs in every
                // response case, receiving null after an error has been reported.
                response.close();
                handleDialog(dialogResponse);
            }
        });
    }


    /**
     * Call the given sync URL and handle the returned dialog
     *
     * @param syncUrl relative URL of the sync service
     */
    private void callSyncMessage(String syncUrl) {
        Retrofit retrofit = ApiUtils.getRetrofit(context, false);
        CallbackApi callbackApi = retrofit.create(CallbackApi.class);
        // Uses the one-argument startCallback, so no options are sent, unlike connect.
        Single<DialogResponse> dialog = callbackApi.startCallback(syncUrl);
        dialog.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        d -> {
                            handleDialog(d);
                        }, throwable -> {
                            settingsHandler.onError(new Exception(throwable));
                        }
                );
    }


    /**
     * Method to handle a push message
     *
     * @param message the raw JSON message
     */
    public void handleMessage(String message) {
        Map<String, String> map;
        JSONObject msg = null;
        FcmSyncMessage fcmSyncMessage;
        try {
            // For example, {"message":"{\"_ID\":\"42\",\"_action\":\"sync\"}"} gives an outer
            // object whose "message" text is parsed next.
            msg = new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
            settingsHandler.onError(e);
        }
        // An unparsable message has already been reported, so the method stops here.
        if (msg == null)
            return;
        try {
            // A missing "message" key or text that is not a JSON object throws; the error is
            // reported and the keys are then taken from the outer object instead.
            JSONObject jsonObject = new JSONObject(msg.get("message").toString());
            map = parseKeyandString(jsonObject);
        } catch (JSONException e) {
            settingsHandler.onError(e);
            if (msg != null) {
                map = parseKeyandString(msg);
            } else {
                return;
            }
        }
        // The map is null only when parseKeyandString hit a read error, which it has already
        // reported.
        if (map == null)
            return;
        // parseKeyandString matches the keys case-insensitively and stores them in lowercase.
        fcmSyncMessage = new FcmSyncMessage(map.get("_id"), map.get("_action"));
        // The sync call is made only when an action was found; "_id" may still be null.
        if (fcmSyncMessage != null && fcmSyncMessage.getAction() != null) {
            // The relative URL is "service/" followed by the sync URI of the message.
            String callUrlNext = "service/" + fcmSyncMessage.getSyncUri();
            callSyncMessage(callUrlNext);
        }
    }

    /**
     * Keeps only "_id" and "_action", matched without regard to case and stored in lowercase;
     * other keys are dropped.
     * Returns an empty map when neither is present, and null after reporting a read error.
     */
    private Map<String, String> parseKeyandString(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            // Walks only the top-level keys, so "_id" or "_action" nested deeper is never found.
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                if (key.equalsIgnoreCase("_id") || key.equalsIgnoreCase("_action")) {
                    // "_ID":"42" is stored as "_id"→"42"; if both "_id" and "_ID" are present, the
                    // key visited later overwrites the earlier value.
                    map.put(key.equalsIgnoreCase("_id") ? "_id" : "_action", jsonObject.getString(key));
                }
            }
        } catch (JSONException e) {
            map = null;
            settingsHandler.onError(e);
        }
        return map;
    }

    /*
     *  Save different object type
     */
    public void saveString(PreferenceType key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following read already sees the value.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = sharedPref.edit();
        sp.putString(key.toString(), value);
        sp.apply();
    }

    public void saveInt(PreferenceType key, int value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = sharedPref.edit();
        sp.putInt(key.toString(), value);
        sp.apply();
    }

    public void saveBoolean(PreferenceType key, boolean value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = sharedPref.edit();
        sp.putBoolean(key.toString(), value);
        sp.apply();
    }

    /*
     * Save all the settings
     */
    public void saveDatas(Settings settings) {
        // One editor and one apply, so every field becomes visible together.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sp = sharedPref.edit();
        sp.putString(PreferenceType.HOSTNAME.toString(), settings.getHostname());
        sp.putInt(PreferenceType.PORT.toString(), settings.getPort());
        sp.putString(PreferenceType.API_KEY.toString(), settings.getApiKey());
        sp.putString(PreferenceType.APP.toString(), settings.getApp());
        sp.putString(PreferenceType.SERVICE_NAME.toString(), settings.getServiceName());
        sp.putString(PreferenceType.SERVICE_NAMEV2.toString(), settings.getServiceNameV2());
        sp.putString(PreferenceType.PHONE_NUMBER.toString(), settings.getPhoneNumber());
        sp.putString(PreferenceType.GCM_SENDER_ID.toString(), settings.getGcmSenderId());
        sp.putString(PreferenceType.SIMPLE_SERVICE_PARAM.toString(), settings.getSimpleServiceParam());
        sp.putString(PreferenceType.FIRSTNAME.toString(), settings.getFirstName());
        sp.putString(PreferenceType.LAST_NAME.toString(), settings.getLastName());
        sp.putString(PreferenceType.USER_NAME.toString(), settings.getUserName());
        sp.putString(PreferenceType.DISPLAY.toString(), settings.getDisplayName());
        sp.putString(PreferenceType.EMAIL.toString(), settings.getEmail());
        sp.putString(PreferenceType.SUBJECT.toString(), settings.getSubject());
        sp.putString(PreferenceType.FCM_TOKEN.toString(), settings.getFcmToken());
        sp.putBoolean(PreferenceType.SECURE_PROTOCOL.toString(), settings.isSecureProtocol());
        sp.putBoolean(PreferenceType.REQUEST_CODE.toString(), settings.isRequestCode());
        sp.putBoolean(PreferenceType.PUSH_NOTIFICATION.toString(), settings.isPushNotification());
        sp.putString(PreferenceType.DESIRED_TIME.toString(), settings.getDesiredTime());
        sp.apply();
    }

    /*
     * Load all settings
     */
    public Settings getDatas() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        Settings settings = new Settings();
        // Missing keys load as "" for strings, 0 for the port and false for booleans, so nothing
        // returned here is null.
        settings.setHostname(sharedPref.getString(PreferenceType.HOSTNAME.toString(), ""));
        settings.setPort(sharedPref.getInt(PreferenceType.PORT.toString(), 0));
        settings.setApiKey(sharedPref.getString(PreferenceType.API_KEY.toString(), ""));
        settings.setApp(sharedPref.getString(PreferenceType.APP.toString(), ""));
        settings.setServiceName(sharedPref.getString(PreferenceType.SERVICE_NAME.toString(), ""));
        settings.setServiceNameV2(sharedPref.getString(PreferenceType.SERVICE_NAMEV2.toString(), ""));
        settings.setPhoneNumber(sharedPref.getString(PreferenceType.PHONE_NUMBER.toString(), ""));
        settings.setGcmSenderId(sharedPref.getString(PreferenceType.GCM_SENDER_ID.toString(), ""));
        settings.setSimpleServiceParam(sharedPref.getString(PreferenceType.SIMPLE_SERVICE_PARAM.toString(), ""));
        settings.setFirstName(sharedPref.getString(PreferenceType.FIRSTNAME.toString(), ""));
        settings.setLastName(sharedPref.getString(PreferenceType.LAST_NAME.toString(), ""));
        settings.setUserName(sharedPref.getString(PreferenceType.USER_NAME.toString(), ""));
        settings.setDisplayName(sharedPref.getString(PreferenceType.DISPLAY.toString(), ""));
        settings.setEmail(sharedPref.getString(PreferenceType.EMAIL.toString(), ""));
        settings.setSubject(sharedPref.getString(PreferenceType.SUBJECT.toString(), ""));
        settings.setSecureProtocol(sharedPref.getBoolean(PreferenceType.SECURE_PROTOCOL.toString(), false));
        settings.setRequestCode(sharedPref.getBoolean(PreferenceType.REQUEST_CODE.toString(), false));
        settings.setPushNotification(sharedPref.getBoolean(PreferenceType.PUSH_NOTIFICATION.toString(), false));
        settings.setFcmToken(sharedPref.getString(PreferenceType.FCM_TOKEN.toString(), ""));
        settings.setDesiredTime(sharedPref.getString(PreferenceType.DESIRED_TIME.toString(), ""));
        return settings;
    }
}
