/*
 * Request body for rating a purchase, whose constructor turns a null or empty comment into null.
 */
package com.welvator.customer.model.api.request;

import android.text.TextUtils;

public class RatePurchaseRequest {
    public int value;
    public String comment;

    public RatePurchaseRequest(int value, String comment) {
        this.value = value;
        this.comment = TextUtils.isEmpty(comment) ? null : comment;
    }
}
