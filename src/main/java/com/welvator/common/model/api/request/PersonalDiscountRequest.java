/*
 * Gson request body pairing a customer id, sent as customer_id, with a discount percent.
 */
package com.welvator.common.model.api.request;

import com.google.gson.annotations.SerializedName;

public class PersonalDiscountRequest {
	public double percent;
	@SerializedName("customer_id") public String customerId;

	/**
	 * Arguments take the customer id first and the percent second.
	 */
	public PersonalDiscountRequest(String customerId, double percent) {
		this.percent = percent;
		this.customerId = customerId;
	}
}
