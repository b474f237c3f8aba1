/*
 * Event carrying one purchase in a mutable public field.
 */
package com.welvator.common.event;

import com.welvator.common.model.api.Purchase;

public class PurchaseEvent {
    public Purchase purchase;
}
