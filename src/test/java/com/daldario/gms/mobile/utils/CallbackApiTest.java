/*
 * Checks the utils CallbackApi under Robolectric: the form parameters it builds from Settings and
 * shared preferences for a scenario, the scenario names, and which intent makeCall starts
 * depending on the CALL_PHONE permission.
 */
package com.daldario.gms.mobile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallbackApiTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final CallbackApi callbackApi = new CallbackApi(context);
    /**
     * Supplies the name and number that make up the base entries of the parameters.
     */
    private final Settings settings = new Settings().setFirstName("Ann").setLastName("Lee").setPhoneNumber("+3312345");

    private SharedPreferences.Editor preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }

    @Test
    public void scenarioParamsHoldTheBaseEntriesAndTheScenarioKeys() {
        // The desired time comes from preferences, not from Settings.
        preferences().putString(PreferenceType.DESIRED_TIME.toString(), "2026-12-17T10:00").apply();

        // fromString accepts the lower-case name, so its match ignores case.
        Map<String, String> params = callbackApi.getScenarioParams(settings, ScenarioType.fromString("voice-scheduled-userterm"));

        // The map holds exactly these eight entries: three base ones from Settings and five
        // scenario keys, the media type "voice" among them.
        assertEquals(Map.of("first_name", "Ann", "last_name", "Lee", "_customer_number", "+3312345",
                "_call_direction", "USERTERMINATED", "_wait_for_agent", "true", "_wait_for_user_confirm", "true",
                "_desired_time", "2026-12-17T10:00", "_media_type", "voice"), params);
        // Building the parameters also stores the scenario name, in upper case, under SCENARIO.
        assertEquals("VOICE-SCHEDULED-USERTERM", PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PreferenceType.SCENARIO.toString(), null));
    }

    @Test
    public void scenarioNamesAndUnknownScenarios() {
        assertArrayEquals(new String[]{"VOICE-NOW-USERORIG", "VOICE-WAIT-USERORIG", "VOICE-NOW-USERTERM",
                "VOICE-WAIT-USERTERM", "VOICE-SCHEDULED-USERTERM", "CHAT-V2", "CUSTOM", "SIMPLE-SERVICE"}, ScenarioType.scenarios());
        // Underscores do not match the dashed names, so this gives null.
        assertNull(ScenarioType.fromString("VOICE_NOW_USERORIG"));
        // A null scenario gives null parameters and stores no scenario name.
        assertNull(callbackApi.getScenarioParams(settings, null));
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString(PreferenceType.SCENARIO.toString(), null));
    }

    @Test
    public void pushNotificationAddsTheDeviceToken() {
        // With push notification on, the saved FCM token is sent as _device_notification_id and
        // the device OS as fcm.
        preferences().putBoolean(PreferenceType.PUSH_NOTIFICATION.toString(), true)
                .putString(PreferenceType.FCM_TOKEN.toString(), "token1").apply();

        Map<String, String> params = callbackApi.getScenarioParams(settings, ScenarioType.CUSTOM);

        assertEquals("token1", params.get("_device_notification_id"));
        assertEquals("fcm", params.get("_device_os"));
    }

    @Test
    public void makeCallDialsUntilCallPhoneIsGranted() {
        Uri number = Uri.parse("tel:555");

        // Without CALL_PHONE granted, makeCall starts ACTION_DIAL, which opens the dialer with the
        // number; once granted it starts ACTION_CALL.
        callbackApi.makeCall(number);
        Intent dial = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(number, dial.getData());

        shadowOf(context).grantPermissions(Manifest.permission.CALL_PHONE);
        callbackApi.makeCall(number);
        assertEquals(Intent.ACTION_CALL, shadowOf(context).getNextStartedActivity().getAction());
    }
}
