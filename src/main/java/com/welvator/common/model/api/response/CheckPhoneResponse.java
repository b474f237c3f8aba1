/*
 * Gson response with one flag, read from the JSON key is_occupied.
 */
package com.welvator.common.model.api.response;

import com.google.gson.annotations.SerializedName;

public class CheckPhoneResponse {
	@SerializedName("is_occupied") public boolean isOccupied;
}
