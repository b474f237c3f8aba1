// Stand-in for Google Play services Wearable (not served here): part of an in-process data layer with one local node, so data items and messages put on this device reach the listener services declared in the manifest.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.List;

/**
 * Started by the in-process data layer with action com.google.android.gms.wearable.DATA_CHANGED or
 * MESSAGE_RECEIVED; the callbacks run on a worker thread, one at a time, and the service stops
 * itself when the last one is done.
 */
public abstract class WearableListenerService extends Service {
    private HandlerThread worker;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new HandlerThread("WearableListenerService");
        worker.start();
        handler = new Handler(worker.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Object event = intent == null ? null : LocalDataLayer.take(intent.getIntExtra(LocalDataLayer.EXTRA_EVENT_ID, -1));
        final String action = intent == null ? null : intent.getAction();
        handler.post(() -> {
            try {
                if (LocalDataLayer.ACTION_DATA_CHANGED.equals(action) && event instanceof List) {
                    onDataChanged(new DataEventBuffer((List<DataEvent>) event));
                } else if (LocalDataLayer.ACTION_MESSAGE_RECEIVED.equals(action) && event instanceof MessageEvent) {
                    onMessageReceived((MessageEvent) event);
                }
            } finally {
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        worker.quitSafely();
        super.onDestroy();
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
