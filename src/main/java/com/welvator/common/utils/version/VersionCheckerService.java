/*
 * Runs one version check per start intent on the IntentService worker thread. It reuses the cached
 * Version from preferences unless that record is missing, expired or already locking; in those
 * cases it fetches from the server and caches the reply with a timestamp. The outcome is broadcast
 * to VersionChecker. On lock or warn the worker then blocks until a bound client reads the result
 * through LocalBinder, so later queued intents wait too.
 */
package com.welvator.common.utils.version;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.JsonSyntaxException;
import com.welvator.common.AppComponent;
import com.welvator.common.api.ApiException;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.model.api.exception.UnathorizedException;
import com.welvator.common.model.api.exception.UpdateRequiredException;
import com.welvator.common.model.api.exception.UserAgreementRequiredException;
import com.welvator.common.utils.version.model.Version;

import java.util.concurrent.CountDownLatch;

public class VersionCheckerService extends IntentService {

    public static final String EXTRA_CURRENT_VERSION_CODE = VersionCheckerService.class.getName() + ".EXT_CURRENT_VERSION_CODE";

    private static final String LOG_TAG = VersionCheckerService.class.getSimpleName();

    private final IBinder binder = new LocalBinder();
    /**
     * Counted down by the first getResult that sees a result. With a count of 1 it is single-use,
     * so after release every later await returns at once.
     */
    private final CountDownLatch startupLatch = new CountDownLatch(1);

    private volatile int lastResult = VersionChecker.RESULT_NONE;


    public VersionCheckerService() {
        super("[IntentService]" + LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String currentVersionCode = intent.getStringExtra(EXTRA_CURRENT_VERSION_CODE);
        SharedPreferences prefs = AppComponent.getInstance().getSharedPreferences();

        Version info = null;
        String infoJson = prefs.getString("version_data", null);
        if (infoJson != null) {
            try {
                info = ApiServiceFactory.gson.fromJson(infoJson, Version.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                prefs.edit().remove("version_data").apply();
            }
        }

        // A cached lock is checked again against the server, so a raised or removed threshold can
        // lift it.
        if (info == null || info.isExpired() || VersionChecker.checkVersion(currentVersionCode, info) == VersionChecker.RESULT_LOCK) {
            // if info is null, or we found that at least major version is required - update info from server
            try {
                // A blocking call, which is acceptable because onHandleIntent runs off the main
                // thread.
                Version versionInfo = AppComponent.getInstance().getAppApi().getVersion().execute().body();

                if (versionInfo == null || versionInfo.android == null) {
                    throw new ApiException(new Throwable("Invalid version info received"));
                }

                versionInfo.lastUpdateTime = System.currentTimeMillis();
                infoJson = ApiServiceFactory.gson.toJson(versionInfo);
                prefs.edit().putString("version_data", infoJson).apply();
                lastResult = VersionChecker.checkVersion(currentVersionCode, versionInfo);

            } catch (ApiException | UnathorizedException | UserAgreementRequiredException e) {
                e.printStackTrace();
                lastResult = VersionChecker.RESULT_NONE;
            } catch (UpdateRequiredException e) {
                lastResult = VersionChecker.RESULT_LOCK;
            }
        } else {
            lastResult = VersionChecker.checkVersion(currentVersionCode, info);
        }

        // Sent before waiting, so a registered VersionChecker learns the result even if it never
        // binds.
        Intent broadcastIntent = new Intent(VersionChecker.ACTION_RESULT_RECEIVED);
        broadcastIntent.putExtra(VersionChecker.EXTRA_VERSION_CHECK_RESULT, lastResult);
        sendBroadcast(broadcastIntent);

        // wait, as long as we can't allow anything to run on the background thread
        if (lastResult == VersionChecker.RESULT_LOCK || lastResult == VersionChecker.RESULT_WARN) {
            try {
                startupLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // ignore
            }
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    class LocalBinder extends Binder {
        /**
         * While lastResult is still RESULT_NONE the caller gets NONE and the latch is left alone;
         * any other value releases the worker.
         */
        int getResult() {
            int threadResult = lastResult;
            if (threadResult != VersionChecker.RESULT_NONE) {
                // only if result is retrieved, we can allow app to initialize
                startupLatch.countDown();
            }

            return threadResult;
        }
    }
}
