package com.welvator.customer.event;

/**
 * Asks the news list to reload from the first page. Carries no data.
 */
public class UpdateNewsEvent {
}
