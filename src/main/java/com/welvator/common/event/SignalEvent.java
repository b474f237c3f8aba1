/*
 * Event with no data; its type alone is the message.
 */
package com.welvator.common.event;

public class SignalEvent {
}
