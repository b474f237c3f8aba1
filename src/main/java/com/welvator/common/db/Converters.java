/*
 * Converts values to and from their stored form: string maps and Vendor objects become JSON
 * through the shared Gson instance, and DateTime becomes epoch milliseconds. Null converts to null
 * in each direction. The JSON readers return null for malformed input instead of throwing.
 */
package com.welvator.common.db;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.model.api.Vendor;

import java.lang.reflect.Type;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Converters {

    public String mapToJson(Map<String, String> nullableMap) {
        return nullableMap != null ? ApiServiceFactory.gson.toJson(nullableMap) : null;
    }

    public Map<String, String> jsonToMap(String nullableJson) {
        if (nullableJson != null) {
            try {
                // The TypeToken keeps the generic Map<String, String> type, which a plain class
                // literal would lose.
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                return ApiServiceFactory.gson.fromJson(nullableJson, type);
            } catch (JsonSyntaxException ignored) {
                // malformed JSON is treated as no value
            }
        }
        return null;
    }


    public Long dateTimeToMillis(DateTime nullableTime) {
        return nullableTime != null ? nullableTime.getMillis() : null;
    }

    public DateTime millisToDateTime(Long nullableMillis) {
        // The instant is kept, but every value read back carries the UTC zone, whatever zone it
        // had when stored.
        return nullableMillis != null ? new DateTime(nullableMillis).withZone(DateTimeZone.UTC) : null;
    }


    public String vendorToJson(Vendor v) {
        // A null vendor is stored as null.
        return v != null ? ApiServiceFactory.gson.toJson(v, Vendor.class) : null;
    }

    public Vendor jsonToVendor(String s) {
        try {
            return ApiServiceFactory.gson.fromJson(s, Vendor.class);
        } catch (JsonSyntaxException ignored) {
            // malformed JSON is treated as no value
        }
        return null;
    }
}
