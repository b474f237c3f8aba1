package com.welvator.customer.arch;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.m;
import android.arch.lifecycle.s;

/**
 * Holds the notification count; setCount only passes on values that differ from the stored one.
 */
public class NotificationsCountViewModel extends s {

    private final m<Integer> count = new m<>();

    public LiveData<Integer> getCount() {
        return count;
    }

    public void setCount(int value) {
        Integer oldValue = count.b();
        // A missing value counts as 0, so a first call with 0 never reaches count.a.
        oldValue = (oldValue == null ? 0 : oldValue);
        if (value != oldValue) {
            count.a(value);
        }
    }

    /**
     * False while no count has been stored, and for zero or negative counts.
     */
    public boolean hasNotifications() {
        Integer currentCount = count.b();
        return currentCount != null && currentCount > 0;
    }
}
