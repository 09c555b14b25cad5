/*
 * Turns a chat event's JSON into a TranscriptEntry in two steps: Gson fills a ChatV2Response using
 * its registered adapters, then the wire type text is mapped to an EntryType.
 */
package com.daldario.gms.mobile.data.gson;

import com.daldario.gms.mobile.data.api.pojo.ChatV2Response;
import com.daldario.gms.mobile.data.api.pojo.EntryType;
import com.daldario.gms.mobile.data.api.pojo.TranscriptEntry;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Reads a transcript entry as a chat event, its wire type mapped through EntryType.fromString.
 */
public class TranscriptEntryTypeAdapter implements JsonDeserializer<TranscriptEntry> {

    @Override
    public TranscriptEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Deserializing as ChatV2Response rather than TranscriptEntry keeps this adapter from
        // being called again on the same JSON, and lets the DateTime field go through the Gson
        // instance's own adapter.
        ChatV2Response event = context.deserialize(json, ChatV2Response.class);
        // An unknown type text gives a null type rather than an error.
        return new TranscriptEntry(event.getFrom(), event.getIndex(), event.getText(),
                EntryType.fromString(event.getType()), event.getUtcTime());
    }
}
