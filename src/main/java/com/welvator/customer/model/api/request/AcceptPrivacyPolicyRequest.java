/*
 * Request body carrying the moment the privacy policy was accepted, sent by Gson under the JSON
 * key "privacy_policy".
 */
package com.welvator.customer.model.api.request;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class AcceptPrivacyPolicyRequest {
    @SerializedName("privacy_policy")
    public DateTime privacyPolicy;

    public AcceptPrivacyPolicyRequest(DateTime privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }
}
