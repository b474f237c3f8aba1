/*
 * Converts Joda DateTime values to and from text with milliseconds and a numeric offset,
 * formatting in UTC. It offers static helpers and a Gson adapter. The static helpers build a
 * formatter on each call and return null for null input; parse also returns null for unparsable
 * text, after printing the stack trace. The adapter instead reports bad input as
 * JsonParseException.
 */
package com.welvator.common.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JodaTimeHelper {

    public static DateTime parse(String timestamp) {
        if (timestamp == null) return null;
        DateTime value = null;
        try {
            // Text with any offset is parsed to the same instant, but the result's zone is UTC.
            // For example, a time ending in +0200 comes back two hours earlier on the clock, in
            // UTC.
            value = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .withZoneUTC()
                    .parseDateTime(timestamp);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static String format(DateTime dateTime) {
        if (dateTime == null) return null;
        // Because the formatter prints in UTC, the Z field is always written as +0000.
        return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .withZoneUTC()
                .print(dateTime);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static class GsonAdapter implements com.google.gson.JsonDeserializer<DateTime>, com.google.gson.JsonSerializer<DateTime> {

        // Joda formatters are immutable: withZoneUTC returns a new formatter, so this stored one
        // never changes.
        private final DateTimeFormatter formatter;

        public GsonAdapter() {
            formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        }

        @Override
        public synchronized JsonElement serialize(DateTime date, Type type, com.google.gson.JsonSerializationContext jsonSerializationContext) {
            if (date == null) return null;
            // A DateTime at epoch millisecond zero is written as JSON null, while a null date
            // returns Java null.
            if (date.getMillis() == 0) return com.google.gson.JsonNull.INSTANCE;
            String dateFormatted = formatter
                    .withZoneUTC()
                    .print(date);
            return new com.google.gson.JsonPrimitive(dateFormatted);
        }

        @Override
        public synchronized DateTime deserialize(JsonElement jsonElement, Type type, com.google.gson.JsonDeserializationContext jsonDeserializationContext) {
            if (jsonElement == null || jsonElement.isJsonNull()) return null;
            try {
                String dateStr = jsonElement.getAsString();
                return formatter.withZoneUTC().parseDateTime(dateStr);
            } catch (ClassCastException | IllegalStateException e) {
                throw new JsonParseException("Date must be primitive type (string)");
            } catch (IllegalArgumentException e) {
                throw new JsonParseException("Invalid date format");
            }
        }
    }

}
