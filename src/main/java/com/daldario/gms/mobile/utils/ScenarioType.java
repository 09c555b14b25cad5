/*
 * The kinds of callback scenario a request can use, each with a hyphenated text form. toString
 * returns that text, and CallbackApi stores it as the SCENARIO preference. fromString reverses the
 * mapping, and scenarios lists every text form.
 */
package com.daldario.gms.mobile.utils;

public enum ScenarioType {

    VOICE_NOW_USERORIG("VOICE-NOW-USERORIG"),
    VOICE_WAIT_USERORIG("VOICE-WAIT-USERORIG"),
    VOICE_NOW_USERTERM("VOICE-NOW-USERTERM"),
    VOICE_WAIT_USERTERM("VOICE-WAIT-USERTERM"),
    VOICE_SCHEDULED_USERTERM("VOICE-SCHEDULED-USERTERM"),
    CHAT_V2("CHAT-V2"),
    CUSTOM("CUSTOM"),
    SIMPLE_SERVICE("SIMPLE-SERVICE");

    /**
     * The text uses hyphens where the constant names use underscores.
     */
    private final String text;

    ScenarioType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * Matches the hyphenated text, ignoring case: "voice-now-userorig" gives VOICE_NOW_USERORIG,
     * but "VOICE_NOW_USERORIG" gives null.
     */
    public static ScenarioType fromString(String text) {
        for (ScenarioType b : ScenarioType.values()) {
            if (b.text.equalsIgnoreCase(text)) {
                return b;
            }
        }
        return null;
    }

    /**
     * Returns the text forms in declaration order, one entry per constant, so reordering the
     * constants reorders the result.
     */
    public static String[] scenarios(){

        ScenarioType[] scenarioTypes = ScenarioType.values();

        String[] strings = new String[scenarioTypes.length];

        for (int i = 0; i < scenarioTypes.length; i++) {

           strings[i] = scenarioTypes[i].toString();

        }

        return strings;
    }
}
