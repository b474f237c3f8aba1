/*
 * Response holding one int count; it stays zero unless a value is set.
 */
package com.welvator.common.model.api.response;

public class CountResponse {
	public int count;
}
