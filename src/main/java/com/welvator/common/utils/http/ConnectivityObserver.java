/*
 * Exposes connectivity as LiveData, and runs a one-shot action the first time the connection is
 * reported up while a lifecycle owner is active.
 */
package com.welvator.common.utils.http;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.welvator.common.arch.ConnectivityLiveData;

public class ConnectivityObserver {

    private final ConnectivityLiveData connectivity;


    public ConnectivityObserver(Context context) {
        connectivity = new ConnectivityLiveData(context);
    }

    public LiveData<Boolean> getConnectivity() {
        return connectivity;
    }

    public void whenOnline(LifecycleOwner owner, Runnable runnable) {
        // Each call adds its own observer. The observer is tied to the owner's lifecycle, and it
        // removes itself after the first true value.
        connectivity.observe(owner, new OnlineCallback(runnable));
    }

    // Runs the action once the connection is up, then stops observing.
    private class OnlineCallback implements Observer<Boolean> {

        private final Runnable action;

        private OnlineCallback(Runnable action) {
            this.action = action;
        }

        @Override
        public void onChanged(Boolean connected) {
            if (connected != null && connected) {
                action.run();
                connectivity.removeObserver(this);
            }
        }
    }

}
