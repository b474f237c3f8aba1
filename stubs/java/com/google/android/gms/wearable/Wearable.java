// Stand-in for Google Play services Wearable (not served here): part of an in-process data layer with one local node, so data items and messages put on this device reach the listener services declared in the manifest.
package com.google.android.gms.wearable;

import android.content.Context;

public final class Wearable {
    private Wearable() {
    }

    private static Context app(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient(app(context));
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient(app(context));
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient(app(context));
    }
}
