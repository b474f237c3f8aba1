/*
 * Gson request body carrying only a phone number under the key phone_number; the empty constructor
 * leaves it null.
 */
package com.welvator.common.model.api.request;

import com.google.gson.annotations.SerializedName;

public class ResendCustomerCodeRequest {
	@SerializedName("phone_number") public String phoneNumber;

	public ResendCustomerCodeRequest() {}

	public ResendCustomerCodeRequest(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
