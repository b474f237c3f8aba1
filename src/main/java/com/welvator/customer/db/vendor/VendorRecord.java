/*
 * Pairs a vendor id with its Vendor object; VendorDaoImpl stores and reads it as a row. The
 * package-private constructor rebuilds rows read from the database, while the public one takes the
 * id from the vendor itself.
 */
package com.welvator.customer.db.vendor;

import com.welvator.common.model.api.Vendor;
import com.welvator.common.utils.AppUtils;

public class VendorRecord {
    public String id;

    public Vendor vendor;

    VendorRecord(String id, Vendor vendor) {
        this.id = id;
        this.vendor = vendor;
    }

    /**
     * vendor must be non-null, because its id is read directly.
     */
    public VendorRecord(Vendor vendor) {
        this.id = vendor.id;
        this.vendor = vendor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VendorRecord)) return false;

        VendorRecord record = (VendorRecord) o;

        // Equality compares only vendor, so records with equal vendors but different ids are
        // equal. hashCode below also uses only vendor, which keeps it consistent with equals.
        return AppUtils.equalsNullSafe(vendor, record.vendor);
    }

    @Override
    public int hashCode() {
        // A null vendor hashes to 0, matching the null-safe comparison in equals.
        return vendor != null ? vendor.hashCode() : 0;
    }
}
