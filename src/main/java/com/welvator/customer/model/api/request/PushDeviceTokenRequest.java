/*
 * Request body pairing a push token with a device tag, which Gson writes under the keys "token"
 * and "device_tag".
 */
package com.welvator.customer.model.api.request;

import com.google.gson.annotations.SerializedName;

public class PushDeviceTokenRequest {
    public String token;
    @SerializedName("device_tag")
    public String deviceTag;

    public PushDeviceTokenRequest(String token, String deviceTag) {
        this.token = token;
        this.deviceTag = deviceTag;
    }
}
