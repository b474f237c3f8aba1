/*
 * Gson response holding one int, read from the JSON key count.
 */
package com.welvator.common.model.api.response;

import com.google.gson.annotations.SerializedName;

public class NewsCountResponse {
	@SerializedName("count") public int count;
}
