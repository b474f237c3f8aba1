package com.welvator.common.arch;

import android.arch.lifecycle.LiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.welvator.common.utils.http.HttpClientFactory;
import com.welvator.common.utils.version.VersionChecker;

/**
 * Holds whether the network is available and follows system connectivity broadcasts.
 */
public class ConnectivityLiveData extends LiveData<Boolean> {
    private final Context context;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (VersionChecker.isLocked()) {
                //connectivity changes are ignored while the app version is locked
                return;
            }

            // Availability is read fresh on every broadcast instead of from the intent.
            boolean connected = HttpClientFactory.isNetworkAvailable();
            postValue(connected);
        }
    };

    public ConnectivityLiveData(Context context) {
        this.context = context;
        // Read once here, so a state exists before the first broadcast arrives.
        setValue(HttpClientFactory.isNetworkAvailable());
    }

    //listen for connectivity changes while observed
    @Override
    protected void onActive() {
        super.onActive();

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // This must pair with the unregister in onInactive(). Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        context.registerReceiver(receiver, filter);
    }

    @Override
    protected void onInactive() {
        context.unregisterReceiver(receiver);
        super.onInactive();
    }
}
