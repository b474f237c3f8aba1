/*
 * Request body carrying one phone number, which Gson writes under the "phone_number" key.
 */
package com.welvator.customer.model.api.request;

import com.google.gson.annotations.SerializedName;

public class ReferralInviteRequest {
    @SerializedName("phone_number")
    public String phoneNumber;

    public ReferralInviteRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
