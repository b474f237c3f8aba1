package com.welvator.common.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * The customer's rating of a purchase, as sent with RatePurchaseRequest.
 */
public class Rating {
    @SerializedName("value")
    public int rating;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return rating == ((Rating) o).rating;
    }

    @Override
    public int hashCode() {
        return rating;
    }
}
