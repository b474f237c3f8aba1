// Stand-in for Google Play services Wearable (not served here): part of an in-process data layer with one local node, so data items and messages put on this device reach the listener services declared in the manifest.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataMapItem {
    private final Uri uri;
    private final DataMap dataMap;

    private DataMapItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        if (!(dataItem instanceof StoredDataItem)) {
            throw new IllegalArgumentException("Not a data item of this data layer: " + dataItem);
        }
        StoredDataItem stored = (StoredDataItem) dataItem;
        return new DataMapItem(stored.uri, stored.dataMap.copy());
    }

    public Uri getUri() {
        return uri;
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
