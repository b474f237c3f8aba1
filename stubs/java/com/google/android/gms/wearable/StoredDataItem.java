// Stand-in for Google Play services Wearable (not served here): part of an in-process data layer with one local node, so data items and messages put on this device reach the listener services declared in the manifest.
package com.google.android.gms.wearable;

import android.net.Uri;

/** A data item as the in-process data layer keeps it: its uri and a private copy of its map. */
final class StoredDataItem implements DataItem {
    final Uri uri;
    final DataMap dataMap;

    StoredDataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public DataItem freeze() {
        return this;
    }
}
