/*
 * Receives wearable data-change events, turns them into a code and hands it to the shared code
 * stream, which persists it.
 */
package com.welvator.customer.wear.service;

import android.util.Log;

import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.WearableListenerService;
import com.welvator.customer.wear.WearApp;
import com.welvator.customer.wear.model.Code;

import java.util.List;

public final class WearListenerService extends WearableListenerService {

    public static final WearListenerCompanion Companion = new WearListenerCompanion();

    private static final String TAG = WearListenerService.class.getSimpleName();

    @Override
    public void onDataChanged(final DataEventBuffer dataEvents) {
        // Frozen so the events stay usable after the buffer is released below.
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        Code newCode = null;

        // Stops at the first event yielding a non-empty code; if none does, newCode holds the
        // empty result of the last event, so it stays null only for an empty batch.
        for (final DataEvent event : events) {
            newCode = Code.Companion.fromDataItem(event.getDataItem());
            if (!newCode.isEmpty()) {
                break;
            }
        }

        dataEvents.release();

        // A batch with no usable data still pushes the empty code, clearing the stored pair.
        if (newCode != null) {
            Log.v(TAG, "New CustomerData received");
            WearApp.accessor.getComponent().codeRx().setCode(newCode);
        }
    }

    public static final class WearListenerCompanion {

    }

}
