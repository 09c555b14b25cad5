package com.daldario.gms.mobile.data.api.pojo;

import org.joda.time.DateTime;

/**
 * A chat event as it comes over the wire; type is the wire text, e.g. "Message".
 */
public class ChatV2Response {

    String from;
    int index;
    String text;
    String type;
    DateTime utcTime;

    public String getFrom() {
        return from;
    }

    public int getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public DateTime getUtcTime() {
        return utcTime;
    }
}
