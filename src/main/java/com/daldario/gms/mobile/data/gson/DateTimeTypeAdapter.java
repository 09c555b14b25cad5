/*
 * A JSON null maps both ways to a null DateTime; any other token is read as a string and parsed
 * with one shared formatter.
 */
package com.daldario.gms.mobile.data.gson;

import com.daldario.gms.mobile.utils.ApiUtils;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.IOException;

/**
 * Reads and writes a DateTime in the text form of ApiUtils.UTC_DATE_FORMAT, in UTC.
 */
public class DateTimeTypeAdapter extends TypeAdapter<DateTime> {

    /**
     * withZoneUTC makes print convert to UTC first, so 15:05:07.123 at +02:00 is written as
     * 13:05:07.123Z, and parsed values come back in UTC.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern(ApiUtils.UTC_DATE_FORMAT).withZoneUTC();

    @Override
    public void write(JsonWriter out, DateTime value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(FORMATTER.print(value));
        }
    }

    @Override
    public DateTime read(JsonReader in) throws IOException {
        // The null token must be consumed with nextNull, or the reader would stay positioned on
        // it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Text that does not fit the pattern makes parseDateTime throw IllegalArgumentException;
        // an object or array token makes nextString throw.
        return FORMATTER.parseDateTime(in.nextString());
    }
}
