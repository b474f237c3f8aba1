/*
 * Deletes the content at a list of URIs off the main thread, using the worker thread the
 * IntentService provides. enqueueCleanup packs the list into an intent under a private action and
 * extra key and starts the service. onHandleIntent checks that action, reads the list back and
 * calls ContentResolver.delete once per URI.
 */
package com.welvator.common.cache;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class CacheCleanupService extends IntentService {

    private static final String ACTION_CLEAN = CacheCleanupService.class.getName() + ".ACTION_CLEAN";

    private static final String EXT_CONTENT_URIS = CacheCleanupService.class.getName() + ".EXT_CONTENT_URIS";

    public CacheCleanupService() {
        super("[IntentService] " + CacheCleanupService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        if (ACTION_CLEAN.equals(intent.getAction())) {
            List<Uri> uris = intent.getParcelableArrayListExtra(EXT_CONTENT_URIS);
            // A missing or empty list ends the work before a resolver is fetched.
            if (uris == null || uris.size() == 0) return;
            ContentResolver resolver = getContentResolver();
            for (Uri uri : uris) {
                // A null selection asks the provider to delete every row the URI addresses.
                resolver.delete(uri, null, null);
            }
        }
    }

    public static void enqueueCleanup(Context context, List<Uri> uris) {
        Intent intent = new Intent(ACTION_CLEAN, null, context, CacheCleanupService.class);
        // The cast needs the caller's list to really be an ArrayList, otherwise it throws
        // ClassCastException here on the caller's thread.
        intent.putExtra(EXT_CONTENT_URIS, (ArrayList) uris);
        context.startService(intent);
    }
}
