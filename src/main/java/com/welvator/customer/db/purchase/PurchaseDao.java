/*
 * Declares the purchase storage operations: bulk insert, clear, observe all rows or only one
 * vendor's rows, and look up by ids.
 */
package com.welvator.customer.db.purchase;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface PurchaseDao {

    void insertAll(List<PurchaseRecord> records);

    void deleteAll();

    LiveData<List<PurchaseRecord>> observeAll();

    LiveData<List<PurchaseRecord>> observeByVendorId(final String vendorId);

    List<PurchaseRecord> loadByIds(List<String> ids);
}
