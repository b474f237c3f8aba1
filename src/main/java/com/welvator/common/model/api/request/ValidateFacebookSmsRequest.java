/*
 * Gson request body pairing a device tag with an SMS code, under the JSON keys device_tag and
 * code.
 */
package com.welvator.common.model.api.request;

import com.google.gson.annotations.SerializedName;

public class ValidateFacebookSmsRequest {
    @SerializedName("device_tag") public String deviceTag;
    @SerializedName("code") public String code;


    public ValidateFacebookSmsRequest(String deviceTag, String code) {
        this.deviceTag = deviceTag;
        this.code = code;
    }
}
