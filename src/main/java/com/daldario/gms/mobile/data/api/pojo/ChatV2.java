/*
 * Mutable holder for one chat event whose wire type has already been turned into an EntryType;
 * ApiUtils.getChatV2 builds it from a ChatV2Response.
 */
package com.daldario.gms.mobile.data.api.pojo;

import org.joda.time.DateTime;

/**
 * A chat event for the app, its type mapped to an EntryType.
 */
public class ChatV2 {

    String from;
    int index;
    String text;
    /**
     * Null when the wire type matched no EntryType, e.g. "Bogus".
     */
    EntryType type;
    /**
     * Holds the instant as parsed from the wire text, in UTC.
     */
    DateTime utcTime;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public EntryType getType() {
        return type;
    }

    public void setType(EntryType type) {
        this.type = type;
    }

    public DateTime getUtcTime() {
        return utcTime;
    }

    public void setUtcTime(DateTime utcTime) {
        this.utcTime = utcTime;
    }
}
