package com.welvator.customer.event;

/**
 * Asks the notifications list to reload. Carries no data.
 */
public class ReloadNotificationsEvent {
}
