/*
 * Converts purchase-related values to and from strings for database storage. PurchaseState and
 * Rating go through the shared Gson instance as JSON, while PurchaseAction is stored by its enum
 * constant name. Both JSON parse methods return null instead of throwing when the JSON is
 * malformed.
 */
package com.welvator.common.db.converter;

import com.google.gson.JsonSyntaxException;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.model.api.PurchaseAction;
import com.welvator.common.model.api.Rating;
import com.welvator.common.model.api.program.PurchaseState;


public class PurchaseConverter {

    public String purchaseStateToJson(PurchaseState state) {
        return ApiServiceFactory.gson.toJson(state, PurchaseState.class);
    }

    public PurchaseState purchaseStateFromJson(String json) {
        try {
            return ApiServiceFactory.gson.fromJson(json, PurchaseState.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String actionToString(PurchaseAction action) {
        return action != null ? action.name() : null;
    }

    public PurchaseAction actionFromString(String action) {
        // A name that matches no constant makes valueOf throw IllegalArgumentException; only a
        // null string maps back to null.
        return action != null ? PurchaseAction.valueOf(action) : null;
    }

    public String ratingToJson(Rating rating) {
        return ApiServiceFactory.gson.toJson(rating, Rating.class);
    }

    public Rating ratingFromJson(String json) {
        try {
            return ApiServiceFactory.gson.fromJson(json, Rating.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

}
