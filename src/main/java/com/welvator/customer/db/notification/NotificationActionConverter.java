/*
 * Converts a NotificationAction to and from a JSON string with the shared Gson instance, so an
 * action can be kept in a single text column.
 */
package com.welvator.customer.db.notification;

import com.google.gson.JsonSyntaxException;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.model.api.notification.NotificationAction;

public class NotificationActionConverter {

    /**
     * Serializes against the declared NotificationAction type rather than the runtime class.
     */
    public String toJson(NotificationAction action) {
        return ApiServiceFactory.gson.toJson(action, NotificationAction.class);
    }

    public NotificationAction fromJson(String json) {
        try {
            return ApiServiceFactory.gson.fromJson(json, NotificationAction.class);
        } catch (JsonSyntaxException e) {
            // Malformed stored JSON is treated as a missing action.
            return null;
        }
    }
}
