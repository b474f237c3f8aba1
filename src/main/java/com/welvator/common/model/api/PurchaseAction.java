package com.welvator.common.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * What happened to a purchase; stored in the database by name.
 */
public enum PurchaseAction {
    @SerializedName("created")
    CREATED,
    @SerializedName("changed")
    CHANGED,
    @SerializedName("removed")
    REMOVED
}
