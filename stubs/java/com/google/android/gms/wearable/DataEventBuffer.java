// Stand-in for Google Play services Wearable (not served here): part of an in-process data layer with one local node, so data items and messages put on this device reach the listener services declared in the manifest.
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private List<DataEvent> events;

    DataEventBuffer(List<DataEvent> events) {
        this.events = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        if (events == null) {
            throw new IllegalStateException("Buffer was released");
        }
        return events.iterator();
    }

    public void release() {
        events = null;
    }
}
