/*
 * Static helpers for three jobs: checking whether an activity is unusable, checking Google Play
 * Services availability, and restarting the app at its start activity. The helpers share no state;
 * each one reads its arguments or the AppComponent singleton.
 */
package com.welvator.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.welvator.common.AppComponent;

public class ActivityUtils {

    public static boolean isActivityDestroyed(Activity activity) {
        // A null or finishing activity counts as destroyed. Because && binds tighter than ||,
        // isDestroyed is only called on API 17 and up.
        return activity == null || activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    /** gets error dialog for Play Services availability check */
    public static Dialog getErrorDialog(Activity activity, GoogleApiAvailability api, int errorCode) {
        // A non-resolvable error gives null, so callers must cope with having no dialog; 9000 is
        // passed as the request code.
        if (api.isUserResolvableError(errorCode)) {
            return api.getErrorDialog(activity, errorCode, 9000);
        }
        return null;
    }

    public static boolean isGooglePlayAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static void startMainActivity(Activity fromActivity) {
        if (fromActivity == null) return;
        try {
            // Closes this activity and those below it in its task. Any exception is swallowed, and
            // the start activity is launched anyway.
            android.support.v4.app.ActivityCompat.finishAffinity(fromActivity);
        } catch (Exception ignored) {
            // failures here are ignored
        }
        Intent intent = new Intent(fromActivity, AppComponent.getInstance().getStartActivity());
        fromActivity.startActivity(intent);
    }

}
