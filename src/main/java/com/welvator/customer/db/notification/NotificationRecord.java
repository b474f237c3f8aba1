/*
 * Holds one notification row: its id and the parsed action. Equality and the hash depend only on
 * the action, so records with different ids but equal actions compare equal.
 */
package com.welvator.customer.db.notification;

import com.welvator.common.model.api.notification.NotificationAction;
import com.welvator.common.utils.AppUtils;

public class NotificationRecord {

    public String notificationId;

    public NotificationAction action;

    NotificationRecord(String notificationId, NotificationAction action) {
        this.notificationId = notificationId;
        this.action = action;
    }

    /**
     * Takes the id from action.id, so action must not be null here.
     */
    public NotificationRecord(NotificationAction action) {
        this.notificationId = action.id;
        this.action = action;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationRecord that = (NotificationRecord) o;

        return AppUtils.equalsNullSafe(action, that.action);

    }

    @Override
    public int hashCode() {
        return action != null ? action.hashCode() : 0;
    }
}
