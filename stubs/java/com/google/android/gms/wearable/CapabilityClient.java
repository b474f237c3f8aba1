// Stand-in for Google Play services Wearable (not served here): part of an in-process data layer with one local node, so data items and messages put on this device reach the listener services declared in the manifest.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Set;

public class CapabilityClient {
    public static final int FILTER_ALL = 0;
    public static final int FILTER_REACHABLE = 1;

    private final Context context;

    CapabilityClient(Context context) {
        this.context = context;
    }

    /**
     * The local node has a capability when the app lists it in its string-array resource
     * android_wear_capabilities, as apps declare capabilities for the data layer.
     */
    public Task<CapabilityInfo> getCapability(String name, int nodeFilter) {
        boolean declared = false;
        int arrayId = context.getResources().getIdentifier("android_wear_capabilities", "array", context.getPackageName());
        if (arrayId != 0) {
            for (String capability : context.getResources().getStringArray(arrayId)) {
                if (capability.equals(name)) {
                    declared = true;
                    break;
                }
            }
        }
        final Set<Node> nodes = declared ? Collections.singleton(LocalDataLayer.LOCAL_NODE) : Collections.<Node>emptySet();
        CapabilityInfo info = () -> nodes;
        return Tasks.forResult(info);
    }
}
