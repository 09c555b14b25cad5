/*
 * Keys for values stored in shared preferences. Each constant's text equals its own name, and
 * toString returns that text, so callers pass e.g. HOSTNAME.toString() as the key. fromString maps
 * a key string back to its constant.
 */
package com.daldario.gms.mobile.utils;

/**
 * Used to store and retrieve information with {@link android.content.SharedPreferences}
 */

public enum PreferenceType {

    HOSTNAME("HOSTNAME"),
    API_KEY("API_KEY"),
    APP("APP"),
    SERVICE_NAME("SERVICE_NAME"),
    SERVICE_NAMEV2("SERVICE_NAMEV2"),
    PHONE_NUMBER("PHONE_NUMBER"),
    GCM_SENDER_ID("GCM_SENDER_ID"),
    SIMPLE_SERVICE_PARAM("SIMPLE_SERVICE_PARAM"),
    FIRSTNAME("FIRSTNAME"),
    LAST_NAME("LAST_NAME"),
    USER_NAME("USER_NAME"),
    DISPLAY("DISPLAY"),
    EMAIL("EMAIL"),
    SUBJECT("SUBJECT"),
    FCM_TOKEN("FCM_TOKEN"),
    PORT("PORT"),
    SECURE_PROTOCOL("SECURE_PROTOCOL"),
    REQUEST_CODE("REQUEST_CODE"),
    PUSH_NOTIFICATION("PUSH_NOTIFICATION"),
    SCENARIO("SCENARIO"),
    DESIRED_TIME("DESIRED_TIME");

    /**
     * Because toString returns this text, renaming it changes the preference key and makes values
     * stored under the old key unreachable.
     */
    private final String text;

    PreferenceType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Matching ignores case, so "hostname" returns HOSTNAME; when nothing matches, including null
     * input, since equalsIgnoreCase(null) is false, it returns null.
     */
    public static PreferenceType fromString(String text) {
        for (PreferenceType b : PreferenceType.values()) {
            if (b.text.equalsIgnoreCase(text)) {
                return b;
            }
        }
        return null;
    }

}
