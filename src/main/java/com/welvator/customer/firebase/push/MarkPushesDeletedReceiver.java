/*
 * Relays the mark-pushes-deleted broadcast to MarkPushesDeletedService in a new explicit intent
 * with the same action, copying all extras, including the push id array.
 */
package com.welvator.customer.firebase.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Forwards requests for marking local pushes as 'deleted' to {@link MarkPushesDeletedService}
 */
public class MarkPushesDeletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("com.welvator.customer.ACTION_MARK_PUSHES_DELETED".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();

            // The action is kept because the service checks it again before acting.
            intent = new Intent("com.welvator.customer.ACTION_MARK_PUSHES_DELETED", null, context, MarkPushesDeletedService.class);

            if (extras != null) {
                intent.putExtras(extras);
            }
            context.startService(intent);
        }
    }
}
