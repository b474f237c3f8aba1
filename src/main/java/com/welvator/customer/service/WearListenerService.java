/*
 * Listens for messages from a paired wearable and opens MainActivity when the message path equals
 * "/welvator/customer/start-activity". Other paths are only logged.
 */
package com.welvator.customer.service;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.welvator.common.logging.LoggerFacade;
import com.welvator.customer.activity.MainActivity;

public class WearListenerService extends WearableListenerService {
    private static final String TAG = "WearListenerService";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        String message = messageEvent.getPath();

        LoggerFacade.verbose(TAG, "onMessageReceived(): " + message);

        // Start app.
        if ("/welvator/customer/start-activity".equals(message)) {
            LoggerFacade.verbose(TAG, "onMessageReceived(): Starting app");
            Intent startIntent = new Intent(this, MainActivity.class);
            // A service is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK to start an
            // activity from it.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        }
    }
}
