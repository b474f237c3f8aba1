/*
 * Ties an Activity to the background version check. start registers for result broadcasts,
 * optionally starts VersionCheckerService and binds to it; stop undoes both and remembers which
 * dialog was open so the next start can show it again. Results are lock (blocking dialog that
 * finishes the activity), warn (optional update dialog) or allow, read from the bound service or
 * the last broadcast. Static helpers compare dotted version strings with lock and warn thresholds
 * from a Version record cached in shared preferences under "version_data". lockWithVersion can
 * force a lock at run time.
 */
package com.welvator.common.utils.version;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.welvator.common.AppComponent;
import com.welvator.common.R;
import com.welvator.common.api.ApiServiceFactory;
import com.welvator.common.utils.ActivityUtils;
import com.welvator.common.utils.LinkUtils;
import com.welvator.common.utils.version.model.Version;
import com.welvator.common.utils.version.model.VersionInfo;
import com.welvator.common.utils.version.model.VersionPlatform;

public class VersionChecker {

    // results of a version check
    static final int RESULT_NONE = 0;
    static final int RESULT_ALLOW = 1;
    static final int RESULT_LOCK = 2;
    static final int RESULT_WARN = 3;

    private static final int MAX_VERSION_DIGITS_COUNT = 3;

    static final String ACTION_RESULT_RECEIVED = VersionChecker.class.getName() + ".ACTION_RESULT_RECEIVED";
    static final String EXTRA_VERSION_CHECK_RESULT = VersionChecker.class.getName() + ".EXT_VERSION_CHECK_RESULT";
    /**
     * Static, so it is shared by all instances and by the service's checkVersion calls.
     * checkVersion and lockWithVersion set it, and isLocked reads it.
     */
    private static volatile boolean lockRequired;

    /**
     * Serializes lockWithVersion, so only one caller stores a lock and restarts the activity.
     */
    private static final Object LOCK = new Object();

    private final Activity activity;
    private final String packageName;
    private final String currentVersionCode;

    /**
     * Used by getVersionCheckResult while no service is bound; updated from each result broadcast.
     */
    private volatile int lastResult = RESULT_NONE;
    private AlertDialog majorDialog;
    private AlertDialog minorDialog;
    /**
     * These two flags survive stop so start can show the same dialog again, e.g. when the activity
     * comes back from the background.
     */
    private boolean majorDialogWasShowing;
    private boolean minorDialogWasShowing;


    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private VersionCheckerService.LocalBinder serviceBinder;
    private VersionCheckListener listener;

    public VersionChecker(Activity activity) {
        this.activity = activity;
        packageName = AppComponent.getInstance().getPackageName();
        // The version name string, not a numeric code, is what isVersionLessOrEqual parses.
        currentVersionCode = AppComponent.getInstance().getVersionName();
    }

    public void start(boolean needStartService, VersionCheckListener listener) {
        // The listener is stored before registering and binding so early callbacks reach it.
        this.listener = listener;
        // register for result broadcasts
        activity.registerReceiver(resultReceiver, new IntentFilter(ACTION_RESULT_RECEIVED));

        Intent service = new Intent(activity, VersionCheckerService.class);
        service.putExtra(VersionCheckerService.EXTRA_CURRENT_VERSION_CODE, currentVersionCode);
        if (needStartService) {
            activity.startService(service);
        }
        // Flag 0 binds without creating the service, so when needStartService is false the binding
        // connects only if the service is already running.
        activity.bindService(service, serviceConnection, 0);

        if (majorDialogWasShowing) {
            showMajorVersionDialog();
        } else if (minorDialogWasShowing) {
            showMinorVersionDialog();
        }
    }

    public void stop() {
        try {
            // Unregistering a receiver that was never registered throws; both releases ignore
            // that, so stop works even without a matching start.
            activity.unregisterReceiver(resultReceiver);
            //noinspection EmptyCatchBlock
        } catch (Exception e) {
        }

        try {
            activity.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
        }

        if (majorDialog != null) {
            majorDialogWasShowing = majorDialog.isShowing();
            if (majorDialogWasShowing) {
                // The dismiss listener is removed first, otherwise dismissing here would finish
                // the activity.
                majorDialog.setOnDismissListener(null);
                majorDialog.dismiss();
            }
            majorDialog = null;
        }

        if (minorDialog != null) {
            minorDialogWasShowing = minorDialog.isShowing();
            if (minorDialogWasShowing) {
                minorDialog.dismiss();
            }
            minorDialog = null;
        }
    }

    /**
     * When bound, asking the service also releases its waiting worker thread once a result exists.
     */
    public int getVersionCheckResult() {
        if (serviceBinder != null) {
            return serviceBinder.getResult();
        } else {
            return lastResult;
        }
    }

    public void showMajorVersionDialog() {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        // dialog is already showing, no need to reshow
        if (majorDialog != null && majorDialog.isShowing()) {
            return;
        }

        majorDialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setTitle(R.string.common_attention)
                .setMessage(activity.getString(R.string.error_major_version_label) + "\n" + activity.getString(R.string.error_major_version_label2))
                .setCancelable(true)
                .setPositiveButton(R.string.common_visit_playmarket, (dialog, id) -> openPlayMarket())
                .setOnDismissListener(dialog -> {
                    if (!ActivityUtils.isActivityDestroyed(activity)) {
                        activity.finish();
                    }
                })
                .create();
        // Back cancels the dialog, but a touch outside does not. Back still ends in the dismiss
        // listener.
        majorDialog.setCanceledOnTouchOutside(false);

        if (!ActivityUtils.isActivityDestroyed(activity)) {
            majorDialog.show();
        }
    }

    public void showMinorVersionDialog() {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }

        // dismiss lock dialog if shown
        if (majorDialog != null) {
            if (majorDialog.isShowing()) {
                majorDialog.setOnDismissListener(null);
                majorDialog.dismiss();
            }
            majorDialog = null;
            // Cleared so a later start does not bring the lock dialog back.
            majorDialogWasShowing = false;
        }

        // dialog is already showing, no need to reshow
        if (minorDialog != null && minorDialog.isShowing()) {
            return;
        }

        minorDialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setTitle(R.string.common_attention)
                .setMessage(activity.getString(R.string.error_minor_version_label) + "\n" + activity.getString(R.string.error_minor_version_label2))
                .setCancelable(true)
                .setPositiveButton(R.string.common_visit_playmarket, (dialog, id) -> {
                    // Dismissed before the store opens; the activity is then finished.
                    dialog.dismiss();
                    openPlayMarket();
                    if (!ActivityUtils.isActivityDestroyed(activity)) {
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.common_cancel, (dialog, id) -> {
                    // The negative button dismisses rather than cancels, so only one of these two
                    // listeners reports each close.
                    if (listener != null && dialog != null) {
                        listener.onDialogCancelled(dialog);
                    }
                }).setOnCancelListener(dialog -> {
                    if (listener != null) {
                        listener.onDialogCancelled(dialog);
                    }
                })
                .create();

        if (!ActivityUtils.isActivityDestroyed(activity)) {
            minorDialog.show();
        }
    }

    public boolean isMajorDialogShowing() {
        return majorDialog != null && majorDialog.isShowing();
    }

    private void openPlayMarket() {
        try {
            // Tries the store app first. Any exception, such as no app handling market links,
            // falls back to the web page in a custom tab.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

        } catch (Exception e) {
            String url = "http://play.google.com/store/apps/details?id=" + packageName;
            LinkUtils.openCustomTab(activity, url);
        }

    }

    /**
     * Reads only the cached record, with no network call, and, through checkVersion, also updates
     * the static lockRequired. A corrupt entry is deleted so the service fetches a fresh one next
     * time.
     */
    public boolean isUpdateRequiredCached() {
        SharedPreferences prefs = AppComponent.getInstance().getSharedPreferences();
        String infoJson = prefs.getString("version_data", null);
        try {
            if (infoJson != null) {
                Version info = ApiServiceFactory.gson.fromJson(infoJson, Version.class);
                int versionCode = checkVersion(currentVersionCode, info);
                return versionCode == RESULT_LOCK;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            prefs.edit().remove("version_data").apply();
        }

        return false;
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_RESULT_RECEIVED.equals(intent.getAction())) {
                // A missing extra is treated as allow.
                lastResult = intent.getIntExtra(EXTRA_VERSION_CHECK_RESULT, RESULT_ALLOW);
                if (listener != null) {
                    listener.onResultReceived();
                }
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast holds only when the service runs in this process, where onBind's
            // LocalBinder is passed through as is.
            serviceBinder = (VersionCheckerService.LocalBinder) iBinder;
            if (listener != null) {
                listener.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBinder = null;
        }
    };

    /**
     * Lock is checked before warn, so a version at or below both thresholds locks. Example:
     * current 1.4.0, lock 1.3, warn 1.5: 4 > 3 skips the lock, 4 < 5 gives RESULT_WARN. Requires
     * info.android to be non-null.
     */
    static int checkVersion(String currentVersionCode, Version info) {
        if (info.android.lockLessOrEqual != null && VersionChecker.isVersionLessOrEqual(currentVersionCode, info.android.lockLessOrEqual.versionCode)) {
            lockRequired = true;
            return RESULT_LOCK;
        } else if (info.android.warnLessOrEqual != null && VersionChecker.isVersionLessOrEqual(currentVersionCode, info.android.warnLessOrEqual.versionCode)) {
            lockRequired = false;
            return RESULT_WARN;
        } else {
            lockRequired = false;
            return RESULT_ALLOW;
        }
    }


    /**
     * Missing parts count as 0, and characters other than digits and dots are stripped before
     * parsing. For example, "2.10-beta" against "2.10" compares 2,10,0 with 2,10,0 and returns
     * true. A part with no digits, or one too large for int, counts as 0. Equal versions return
     * true, and an empty server value returns false.
     */
    public static boolean isVersionLessOrEqual(String appVersionRaw, String versionFromServerRaw) {
        if (TextUtils.isEmpty(versionFromServerRaw)) {
            return false;
        }

        String[] appVersionParts = appVersionRaw.split("\\.");
        String[] versionFromServerParts = versionFromServerRaw.split("\\.");

        int maxArrayLength = Math.max(appVersionParts.length, versionFromServerParts.length);
        int loopLength = Math.min(maxArrayLength, MAX_VERSION_DIGITS_COUNT);

        if (loopLength > 0) {
            for (int i = 0; i < loopLength; i++) {
                int part1 = 0, part2 = 0;
                if (i < appVersionParts.length) {
                    String strPart = appVersionParts[i];
                    strPart = strPart.replaceAll("[^\\d.]", "");
                    try {
                        part1 = Integer.parseInt(strPart);
                    } catch (NumberFormatException e) {
                        //ignored
                    }
                }
                if (i < versionFromServerParts.length) {
                    String strPart = versionFromServerParts[i];
                    strPart = strPart.replaceAll("[^\\d.]", "");
                    try {
                        part2 = Integer.parseInt(strPart);
                    } catch (NumberFormatException e) {
                        //ignored
                    }
                }

                // The first differing part decides: 1.9 against 1.10 compares 9 with 10 and
                // returns true.
                if (part1 != part2) {
                    return part1 <= part2;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLocked() {
        synchronized (LOCK) {
            // Reads the same flag that checkVersion writes without taking this lock.
            return lockRequired;
        }
    }

    /**
     * Does nothing when a lock is already recorded. Otherwise it stores a record with only a lock
     * threshold, which checkVersion then treats as a lock for any version at or below versionCode.
     * The flag is set, and the main activity restarted, only when the context is an Activity.
     */
    public static void lockWithVersion(Context mContext, String versionCode) {
        if (mContext == null) {
            return;
        }

        synchronized (LOCK) {
            if (lockRequired) {
                return;
            }

            Version info = new Version();
            info.android = new VersionPlatform();
            info.android.lockLessOrEqual = new VersionInfo();
            info.android.lockLessOrEqual.versionCode = versionCode;

            String infoJson = ApiServiceFactory.gson.toJson(info);

            // store in prefs
            SharedPreferences prefs = AppComponent.getInstance().getSharedPreferences();
            // apply makes the value visible to readers in this process at once and writes it to
            // disk later.
            prefs.edit().putString("version_data", infoJson).apply();

            // notify about lock
            Toast.makeText(mContext, R.string.error_minor_version_label2, Toast.LENGTH_SHORT).show();

            // restart activity
            if (mContext instanceof Activity) {
                lockRequired = true;
                ActivityUtils.startMainActivity((Activity) mContext);
            }
        }
    }


    /**
     * These callbacks arrive on the main thread: onConnected when the service binds,
     * onResultReceived on each broadcast, and onDialogCancelled when the warning dialog is
     * cancelled or its negative button is pressed.
     */
    public interface VersionCheckListener {
        void onDialogCancelled(DialogInterface dialog);

        void onResultReceived();

        void onConnected();
    }

}
