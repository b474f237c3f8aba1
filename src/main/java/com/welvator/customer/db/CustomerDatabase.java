/*
 * Declares the customer Room database as five abstract DAO accessors and adds a static helper that
 * wipes stored data off the calling thread. The helper reaches its databases through app-wide
 * components rather than an instance, so it needs no database reference.
 */
package com.welvator.customer.db;

import android.arch.persistence.room.RoomDatabase;

import com.welvator.common.AppComponent;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.db.news.NewsDao;
import com.welvator.customer.db.notification.NotificationDao;
import com.welvator.customer.db.purchase.PurchaseDao;
import com.welvator.customer.db.push.PushDao;
import com.welvator.customer.db.vendor.VendorDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CustomerDatabase extends RoomDatabase {

    public abstract PushDao getPushDao();
    public abstract PurchaseDao getPurchaseDao();
    public abstract NewsDao getNewsDao();
    public abstract VendorDao getVendorDao();
    public abstract NotificationDao getNotificationDao();

    /**
     * Each call makes its own single-thread executor; calling shutdown right after execute lets
     * the queued task finish but refuses further work, so the thread ends once clearing is done.
     */
    public static void clearAllDataAsync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {

            // The paged-list table comes from the AppComponent database and is cleared first; the
            // deletes run one after another with no enclosing transaction, so an exception stops
            // the remaining ones and keeps earlier deletions.
            AppComponent.getInstance().getDatabase().getPagedListDao().deleteAll();

            CustomerDatabase db = WelvatorCustomerApp.customerComponent().getCustomerDatabase();
            db.getPushDao().deleteAll();
            db.getPurchaseDao().deleteAll();
            db.getNewsDao().deleteAll();
            db.getVendorDao().deleteAll();
            db.getNotificationDao().deleteAll();
        });
        executor.shutdown();
    }

}
