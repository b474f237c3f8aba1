/*
 * Gson request body holding one device tag under the JSON key device_tag; the empty constructor
 * leaves it null.
 */
package com.welvator.common.model.api.request;

import com.google.gson.annotations.SerializedName;

public class DeviceTagRequest {
	@SerializedName("device_tag") public String deviceTag;

	public DeviceTagRequest() {}

	public DeviceTagRequest(String deviceTag) {
		this.deviceTag = deviceTag;
	}
}
