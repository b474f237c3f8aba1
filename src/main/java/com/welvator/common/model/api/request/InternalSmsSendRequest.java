/*
 * Gson request body that asks for an internal SMS to a phone number for a device tag, with a
 * request type.
 */
package com.welvator.common.model.api.request;

import com.google.gson.annotations.SerializedName;

public class InternalSmsSendRequest {
	@SerializedName("phone_number") public String phoneNumber;
	@SerializedName("device_tag") public String deviceTag;
	public Type type;

	public InternalSmsSendRequest(String phoneNumber, String deviceTag, Type type) {
		this.phoneNumber = phoneNumber;
		this.deviceTag = deviceTag;
		this.type = type;
	}

	/**
	 * Gson writes these constants as change_number and register instead of their Java names.
	 */
	public enum Type {
		@SerializedName("change_number") CHANGE_NUMBER,
		@SerializedName("register") REGISTER
	}
}
