// Stand-in for Google Play services Wearable (not served here): part of an in-process data layer with one local node, so data items and messages put on this device reach the listener services declared in the manifest.
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class MessageClient {
    private final Context context;

    MessageClient(Context context) {
        this.context = context;
    }

    /** Only the local node is reachable; any other node id gives a failed task. */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        if (!LocalDataLayer.LOCAL_NODE_ID.equals(nodeId)) {
            return Tasks.forException(new IllegalStateException("Target node not connected: " + nodeId));
        }
        return Tasks.forResult(LocalDataLayer.sendMessage(context, path, data));
    }
}
