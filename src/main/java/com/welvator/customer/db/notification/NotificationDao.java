/*
 * Declares the notification table operations: bulk insert, clear everything, observe all rows as
 * LiveData, and look up by a list of ids.
 */
package com.welvator.customer.db.notification;

import android.arch.lifecycle.LiveData;

import java.util.List;

public interface NotificationDao {

    void insertAll(List<NotificationRecord> records);

    void deleteAll();

    LiveData<List<NotificationRecord>> observeAll();

    List<NotificationRecord> loadByIds(List<String> ids);
}
