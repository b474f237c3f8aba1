/*
 * Declares vendor storage operations: bulk insert, single update, clearing all rows, one-time
 * lookup by ids, and LiveData streams for all vendors or one id.
 */
package com.welvator.customer.db.vendor;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface VendorDao {
    void insertAll(List<VendorRecord> vendors);

    void update(VendorRecord vendor);

    void deleteAll();

    LiveData<List<VendorRecord>> observeAll();

    List<VendorRecord> findByIds(List<String> ids);

    LiveData<VendorRecord> observeVendor(String id);
}
