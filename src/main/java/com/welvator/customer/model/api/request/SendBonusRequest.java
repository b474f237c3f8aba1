/*
 * Request body for sending a bonus amount to a phone number on behalf of one vendor. Because the
 * amount is a double, a fractional value is sent as is.
 */
package com.welvator.customer.model.api.request;

import com.google.gson.annotations.SerializedName;

public class SendBonusRequest {
    @SerializedName("phone_number")
    public String phoneNumber;
    public double bonuses;
    @SerializedName("vendor_id")
    public String vendorId;

    public SendBonusRequest(String phoneNumber, double bonuses, String vendorId) {
        this.phoneNumber = phoneNumber;
        this.bonuses = bonuses;
        this.vendorId = vendorId;
    }
}
