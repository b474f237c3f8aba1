/*
 * Gson request body sending a refresh token with the device tag, under the keys refresh_token and
 * device_tag; the empty constructor leaves both null.
 */
package com.welvator.common.model.api.request;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenRequest {
	@SerializedName("refresh_token") public String refreshToken;
	@SerializedName("device_tag") public String deviceTag;

	public RefreshTokenRequest() {}

	public RefreshTokenRequest(String refreshToken, String deviceTag) {
		this.refreshToken = refreshToken;
		this.deviceTag = deviceTag;
	}
}
