/*
 * Request body that stores the given list of LogItem entries in its logs field as passed.
 */
package com.welvator.common.model.api.request;

import com.welvator.common.model.api.LogItem;

import java.util.List;

public class SendErrorsRequest {
	public List<LogItem> logs;

	public SendErrorsRequest(List<LogItem> logs) {
		this.logs = logs;
	}
}
