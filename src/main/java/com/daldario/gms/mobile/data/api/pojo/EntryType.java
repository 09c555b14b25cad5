package com.daldario.gms.mobile.data.api.pojo;

public enum EntryType {

    /**
     * The text is the chat event type as the server sends it.
     */
    MESSAGE("Message"),
    PARTICIPANT_JOINED("ParticipantJoined"),
    PARTICIPANT_LEFT("ParticipantLeft"),
    TYPING_STARTED("TypingStarted"),
    TYPING_STOPPED("TypingStopped"),
    NOTICE("Notice");

    private final String text;

    EntryType(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * The match ignores case; an unknown or null text returns null.
     */
    public static EntryType fromString(String text) {
        for (EntryType b : EntryType.values()) {
            if (b.text.equalsIgnoreCase(text)) {
                return b;
            }
        }
        return null;
    }
}
