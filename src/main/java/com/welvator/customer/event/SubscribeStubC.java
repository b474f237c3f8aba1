/*
 * Empty class with no fields, methods or constructors beyond the default.
 */
package com.welvator.customer.event;

public class SubscribeStubC {
}
