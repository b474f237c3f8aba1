// Stand-in for Google Play services Wearable (not served here): part of an in-process data layer with one local node, so data items and messages put on this device reach the listener services declared in the manifest.
package com.google.android.gms.wearable;

public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();
    private boolean urgent;

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    /** The path must start with a single '/'. */
    public static PutDataMapRequest create(String path) {
        if (path == null || !path.startsWith("/") || path.startsWith("//")) {
            throw new IllegalArgumentException("An item path must start with a single / character");
        }
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public PutDataMapRequest setUrgent() {
        urgent = true;
        return this;
    }

    /** A snapshot: later changes to getDataMap() do not reach the request. */
    public PutDataRequest asPutDataRequest() {
        return new PutDataRequest(path, dataMap.copy(), urgent);
    }
}
