// Stand-in for Google Play services Wearable (not served here): part of an in-process data layer with one local node, so data items and messages put on this device reach the listener services declared in the manifest.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();
}
