/*
 * Holds an observable count and publishes changes with postValue, so setCount can be called from
 * any thread. Each write is compared with the last value handed to postValue, not with the value
 * count currently holds.
 */
package com.welvator.customer.arch;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

public class NotificationsCountViewModel extends ViewModel {

    private final MutableLiveData<Integer> count = new MutableLiveData<>();

    // Latest value handed to postValue; it may not have been applied to count yet.
    private Integer lastPostedValue;

    public LiveData<Integer> getCount() {
        return count;
    }

    /**
     * Synchronized so that checking and updating lastPostedValue happen as one step. Before the
     * first post, null is treated as 0, so a first call with 0 posts nothing.
     */
    public synchronized void setCount(int value) {
        Integer oldValue = lastPostedValue;
        oldValue = (oldValue == null ? 0 : oldValue);
        if (value != oldValue) {
            lastPostedValue = value;
            count.postValue(value);
        }
    }

    public boolean hasNotifications() {
        Integer currentCount = count.getValue();
        return currentCount != null && currentCount > 0;
    }
}
