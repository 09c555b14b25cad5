/*
 * Holds one transcript entry whose fields are set once in the constructor and only read after;
 * TranscriptEntryTypeAdapter builds it from a wire chat event.
 */
package com.daldario.gms.mobile.data.api.pojo;

import org.joda.time.DateTime;

/**
 * One entry of a chat transcript.
 */
public class TranscriptEntry {

    String from;
    int index;
    String text;
    /**
     * Null when the wire type is unknown, since it comes from EntryType.fromString.
     */
    EntryType type;
    DateTime utcTime;

    public TranscriptEntry(String from, int index, String text, EntryType type, DateTime utcTime) {
        this.from = from;
        this.index = index;
        this.text = text;
        this.type = type;
        this.utcTime = utcTime;
    }

    public String getFrom() {
        return from;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public EntryType getType() {
        return type;
    }

    public DateTime getUtcTime() {
        return utcTime;
    }
}
