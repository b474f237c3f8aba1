/*
 * Converts a list of Photo objects to and from a JSON array string with the shared Gson instance,
 * and returns null when the JSON is malformed.
 */
package com.welvator.common.db.photo;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.model.api.Photo;

import java.util.List;


public class PhotoConverter {

    public String photosToJson(List<Photo> photos) {
        return ApiServiceFactory.gson.toJson(photos);
    }

    public List<Photo> photosFromJson(String json) {
        try {
            // The TypeToken keeps the element type, so items are parsed as Photo objects.
            return ApiServiceFactory.gson.fromJson(json, new TypeToken<List<Photo>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

}
