/*
 * Request body carrying the moment the user agreement was accepted, sent by Gson under the JSON
 * key "user_agreement".
 */
package com.welvator.customer.model.api.request;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class AcceptUserAgreementRequest {
    @SerializedName("user_agreement")
    public DateTime userAgreement;

    public AcceptUserAgreementRequest(DateTime userAgreement) {
        this.userAgreement = userAgreement;
    }
}
