/*
 * Keeps the paged list of notification actions in step with the local notification table. Loaded
 * pages are wrapped in NotificationRecord rows and inserted, fetchItems looks rows up by id, and
 * the observed list is the whole table mapped back to its actions. Both read paths turn a null row
 * into a null entry, so the output keeps one slot per row returned. Refresh does no work of its
 * own here.
 */
package com.welvator.customer.arch.notifications;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;

import com.welvator.common.arch.PagedListViewModel;
import com.welvator.common.model.api.notification.NotificationAction;
import com.welvator.customer.WelvatorCustomerApp;
import com.welvator.customer.db.notification.NotificationRecord;

import java.util.ArrayList;
import java.util.List;

public class NotificationsViewModel extends PagedListViewModel<NotificationAction> {
    public NotificationsViewModel() {
        super("notifications");
    }

    @Override
    protected void onItemsLoaded(List<NotificationAction> items) {
        List<NotificationRecord> actions = new ArrayList<>();
        // One record per loaded item, in order; an empty page still calls insertAll with an empty
        // list.
        for (NotificationAction i: items)
            actions.add(new NotificationRecord(i));

        WelvatorCustomerApp.customerComponent().getCustomerDatabase()
                .getNotificationDao()
                .insertAll(actions);
    }

    @Override
    protected List<NotificationAction> fetchItems(List<String> ids) {
        List<NotificationRecord> items = WelvatorCustomerApp.customerComponent().getCustomerDatabase()
                .getNotificationDao()
                .loadByIds(ids);

        List<NotificationAction> actions = new ArrayList<>();
        for (NotificationRecord i: items)
            actions.add(i != null ? i.action : null);
        return actions;
    }

    @Override
    protected void onRefresh() {
    }

    @Override
    protected LiveData<List<NotificationAction>> createLiveData() {
        // Transformations.map reruns the mapping on the main thread each time the observed table
        // emits.
        return Transformations.map(WelvatorCustomerApp.customerComponent().getCustomerDatabase()
                        .getNotificationDao()
                        .observeAll(),
                (entities) -> {
                    List<NotificationAction> actions = new ArrayList<>();

                    for (NotificationRecord entity: entities)
                        actions.add(entity != null ? entity.action : null);

                    return actions;
                });
    }
}
