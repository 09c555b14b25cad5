/*
 * Uses a Context to start phone calls and to build the parameter map for a callback scenario
 * request. makeCall chooses between placing the call and opening the dialer based on the
 * CALL_PHONE permission. getScenarioParams first saves the chosen scenario to default shared
 * preferences. It then fills in the customer fields from Settings, optional push-notification
 * fields from preferences, and scenario-specific entries whose keys and values come from string
 * resources.
 */
package com.daldario.gms.mobile.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.daldario.gms.mobile.R;

import java.util.HashMap;
import java.util.Map;

public class CallbackApi {


    /**
     * The same context is used for permission checks, starting activities, preferences and
     * resource lookups.
     */
    Context context;


    public CallbackApi(Context context) {
        this.context = context;
    }


    public void makeCall(Uri uri) {

        // With CALL_PHONE granted, ACTION_CALL places the call directly; otherwise ACTION_DIAL
        // opens the dialer with the number filled in, which needs no permission.
        int permissionCheck = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
        boolean permissionGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;

        String callAction;
        if (permissionGranted) {
            callAction = Intent.ACTION_CALL;
        } else {
            callAction = Intent.ACTION_DIAL;
        }

        Intent intent = new Intent(callAction, uri);
        context.startActivity(intent);
    }

    public Map<String, String> getScenarioParams(Settings settings, ScenarioType scenarioType) {


        Map<String, String> params = new HashMap<>();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = sharedPref.edit();

        // The scenario preference is written only for a non-null type, so a null call leaves the
        // previously stored scenario in place.
        if (scenarioType != null) {
            editor.putString(PreferenceType.SCENARIO.toString(), scenarioType.toString());
        }


        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new value when this method reads them below.
        editor.apply();


        // These three values come from the Settings argument, not from preferences, and HashMap
        // stores them even when they are null.
        params.put("first_name", settings.getFirstName());
        params.put("last_name", settings.getLastName());
        params.put("_customer_number", settings.getPhoneNumber());


        // The push flag defaults to false; when it is on but no token is stored,
        // _device_notification_id is put with a null value.
        if (sharedPref.getBoolean(PreferenceType.PUSH_NOTIFICATION.toString(), false)) {
            String strFcmToken = sharedPref.getString(PreferenceType.FCM_TOKEN.toString(), null);
            params.put("_device_notification_id", strFcmToken);
            params.put("_device_os", "fcm");
        }

        // A null scenario returns null, discarding the map built above, even though the common
        // entries were already added.
        if (scenarioType == null) {
            params = null;
        } else if (scenarioType == ScenarioType.VOICE_NOW_USERORIG) {
            params.put(context.getResources().getString(R.string.call_direction), context.getResources().getString(R.string.user_originated));
            params.put(context.getResources().getString(R.string.wait_agent), context.getResources().getString(R.string.false_str));
            params.put(context.getResources().getString(R.string.wait_user_confirm), context.getResources().getString(R.string.false_str));
            params.put(context.getResources().getString(R.string.media_type), context.getResources().getString(R.string.voice));
        } else if (scenarioType == ScenarioType.VOICE_WAIT_USERORIG) {
            params.put(context.getResources().getString(R.string.call_direction), context.getResources().getString(R.string.user_originated));
            params.put(context.getResources().getString(R.string.wait_agent), context.getResources().getString(R.string.true_str));
            params.put(context.getResources().getString(R.string.wait_user_confirm), context.getResources().getString(R.string.true_str));
            params.put(context.getResources().getString(R.string.media_type), context.getResources().getString(R.string.voice));
        } else if (scenarioType == ScenarioType.VOICE_NOW_USERTERM) {
            params.put(context.getResources().getString(R.string.call_direction), context.getResources().getString(R.string.user_terminated));
            params.put(context.getResources().getString(R.string.wait_agent), context.getResources().getString(R.string.false_str));
            params.put(context.getResources().getString(R.string.wait_user_confirm), context.getResources().getString(R.string.false_str));
            params.put(context.getResources().getString(R.string.media_type), context.getResources().getString(R.string.voice));
        } else if (scenarioType == ScenarioType.VOICE_WAIT_USERTERM) {
            params.put(context.getResources().getString(R.string.call_direction), context.getResources().getString(R.string.user_terminated));
            params.put(context.getResources().getString(R.string.wait_agent), context.getResources().getString(R.string.true_str));
            params.put(context.getResources().getString(R.string.wait_user_confirm), context.getResources().getString(R.string.true_str));
            params.put(context.getResources().getString(R.string.media_type), context.getResources().getString(R.string.voice));
        } else if (scenarioType == ScenarioType.VOICE_SCHEDULED_USERTERM) {
            params.put(context.getResources().getString(R.string.call_direction), context.getResources().getString(R.string.user_terminated));
            params.put(context.getResources().getString(R.string.wait_agent), context.getResources().getString(R.string.true_str));
            params.put(context.getResources().getString(R.string.wait_user_confirm), context.getResources().getString(R.string.true_str));
            params.put(context.getResources().getString(R.string.desired_time), sharedPref.getString(PreferenceType.DESIRED_TIME.toString(), null));
            params.put(context.getResources().getString(R.string.media_type), context.getResources().getString(R.string.voice));
        } else if (scenarioType == ScenarioType.CHAT_V2) {
            params.put(context.getResources().getString(R.string.call_direction), context.getResources().getString(R.string.user_originated));
            params.put(context.getResources().getString(R.string.wait_agent), context.getResources().getString(R.string.false_str));
            params.put(context.getResources().getString(R.string.wait_user_confirm), context.getResources().getString(R.string.false_str));
            params.put(context.getResources().getString(R.string.media_type), context.getResources().getString(R.string.chatv2));
        }
        // CUSTOM and SIMPLE_SERVICE match no branch, so their map holds only the name, phone
        // number and any push entries.
        return params;
    }

}
