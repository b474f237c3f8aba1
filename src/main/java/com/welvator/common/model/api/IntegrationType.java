/*
 * Lists the integration kinds; Gson maps the JSON value "guscom" to GUSCOM.
 */
package com.welvator.common.model.api;

import com.google.gson.annotations.SerializedName;

public enum IntegrationType {
    @SerializedName("guscom")
    GUSCOM
}
