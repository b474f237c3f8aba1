// Stand-in for Google Play services Wearable (not served here): part of an in-process data layer with one local node, so data items and messages put on this device reach the listener services declared in the manifest.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one data layer of this process. Items are kept by path under the local node. Each change or
 * message is handed to every service of this package whose intent filter takes the action
 * (com.google.android.gms.wearable.DATA_CHANGED / MESSAGE_RECEIVED) and the wear:// uri, by
 * starting it with an explicit intent; WearableListenerService picks the event up by its id.
 */
final class LocalDataLayer {
    static final String LOCAL_NODE_ID = "local";
    static final String ACTION_DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    static final String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";
    static final String EXTRA_EVENT_ID = "com.google.android.gms.wearable.EVENT_ID";
    private static final String TAG = "LocalDataLayer";

    private static final Map<String, StoredDataItem> items = new LinkedHashMap<>();
    private static final Map<Integer, Object> pending = new HashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();

    static final Node LOCAL_NODE = () -> LOCAL_NODE_ID;

    private LocalDataLayer() {
    }

    static Uri itemUri(String path) {
        return new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).authority(LOCAL_NODE_ID).path(path).build();
    }

    static DataItem put(Context context, PutDataRequest request) {
        StoredDataItem item = new StoredDataItem(itemUri(request.path), request.dataMap.copy());
        synchronized (items) {
            items.put(request.path, item);
        }
        final StoredDataItem changed = item;
        DataEvent event = new DataEvent() {
            @Override
            public DataItem getDataItem() {
                return changed;
            }

            @Override
            public DataEvent freeze() {
                return this;
            }
        };
        deliver(context, ACTION_DATA_CHANGED, item.uri, Collections.singletonList(event));
        return item;
    }

    /** Items whose path equals the uri's path; a uri with a host matches only that node. */
    static List<DataItem> query(Uri uri) {
        List<DataItem> found = new ArrayList<>();
        synchronized (items) {
            for (StoredDataItem item : items.values()) {
                if (item.uri.getPath().equals(uri.getPath())
                        && (uri.getAuthority() == null || uri.getAuthority().isEmpty() || uri.getAuthority().equals(item.uri.getAuthority()))) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    static int sendMessage(Context context, String path, byte[] data) {
        final int requestId = ids.incrementAndGet();
        MessageEvent event = () -> path;
        deliver(context, ACTION_MESSAGE_RECEIVED, itemUri(path), event);
        return requestId;
    }

    static Object take(int eventId) {
        synchronized (pending) {
            return pending.remove(eventId);
        }
    }

    private static void deliver(Context context, String action, Uri uri, Object event) {
        Intent query = new Intent(action, uri).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(query, 0);
        if (services == null) {
            return;
        }
        for (ResolveInfo info : services) {
            int eventId = ids.incrementAndGet();
            synchronized (pending) {
                pending.put(eventId, event);
            }
            Intent start = new Intent(action, uri)
                    .setClassName(info.serviceInfo.packageName, info.serviceInfo.name)
                    .putExtra(EXTRA_EVENT_ID, eventId);
            try {
                context.startService(start);
            } catch (IllegalStateException | SecurityException e) {
                take(eventId);
                Log.w(TAG, "Could not start " + info.serviceInfo.name + " for " + action, e);
            }
        }
    }
}
