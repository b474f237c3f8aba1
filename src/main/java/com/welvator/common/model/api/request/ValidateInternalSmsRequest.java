/*
 * Gson request body sending a device tag, a phone number and the received code.
 */
package com.welvator.common.model.api.request;

import com.google.gson.annotations.SerializedName;

public class ValidateInternalSmsRequest {
	@SerializedName("device_tag") public String deviceTag;
	@SerializedName("phone_number") public String phoneNumber;
	public String code;

	/**
	 * Parameters run device tag, code, phone number, which is not the field order, so the code
	 * goes second.
	 */
	public ValidateInternalSmsRequest(String deviceTag, String code, String phoneNumber) {
		this.deviceTag = deviceTag;
		this.code = code;
		this.phoneNumber = phoneNumber;
	}
}
