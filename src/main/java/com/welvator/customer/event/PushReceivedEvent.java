package com.welvator.customer.event;

/**
 * Signals that a push arrived; vendor news reloads on it. Carries no data.
 */
public class PushReceivedEvent {
}
