/*
 * Holds one purchase row with its purchase id, vendor id, vendor and purchase; both constructors
 * keep the purchase object consistent with the record fields. Equality and the hash use vendor and
 * purchase, not the ids.
 */
package com.welvator.customer.db.purchase;

import com.welvator.common.model.api.Purchase;
import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.AppUtils;

public class PurchaseRecord {
    public String purchaseId;

    public String vendorId;

    public Vendor vendor;

    public Purchase purchase;

    public PurchaseRecord(String purchaseId, String vendorId, Vendor vendor, Purchase purchase) {
        this.purchaseId = purchaseId;
        this.vendorId = vendorId;
        this.vendor = vendor;
        this.purchase = purchase;
        // Writes this record's id and vendor into the given purchase, changing that object so a
        // loaded purchase carries the row's values; a null purchase is left as it is.
        if (this.purchase != null) {
            this.purchase.id = purchaseId;
            this.purchase.vendor = vendor;
        }
    }

    public PurchaseRecord(Purchase purchase) {
        this.purchaseId = purchase.id;
        // vendorId is null when the purchase has no vendor; the purchase itself must not be null.
        this.vendorId = purchase.vendor != null ? purchase.vendor.id : null;
        this.vendor = purchase.vendor;
        this.purchase = purchase;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PurchaseRecord)) return false;

        PurchaseRecord that = (PurchaseRecord) o;

        return AppUtils.equalsNullSafe(vendor, that.vendor) && AppUtils.equalsNullSafe(purchase, that.purchase);
    }

    @Override
    public int hashCode() {
        int result = vendor != null ? vendor.hashCode() : 0;
        result = 31 * result + (purchase != null ? purchase.hashCode() : 0);
        return result;
    }
}
