/*
 * Holds a screen-dim wake lock while the activity is resumed, but only when a subclass overrides
 * shouldHoldWakeLock to return true. The lock is released again on pause and on destroy.
 */
package com.welvator.common.activity;

import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseWakeLockActivity extends AppCompatActivity {

    private static final String TAG = BaseWakeLockActivity.class.getSimpleName();

    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if(powerManager != null) {
            // ON_AFTER_RELEASE keeps the screen lit a little longer after release, so it does not
            // dim the instant the activity pauses.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setWakeLockHeld(shouldHoldWakeLock());
    }

    @Override
    public void onPause() {
        setWakeLockHeld(false);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        setWakeLockHeld(false);

        super.onDestroy();
    }

    /**
     * Checking isHeld first skips a second acquire or release, so calls from onResume, onPause and
     * onDestroy never stack on the reference-counted lock.
     */
    protected void setWakeLockHeld(boolean held) {
        if(held) {
            if(!wakeLock.isHeld()) wakeLock.acquire();
        } else {
            if(wakeLock.isHeld()) wakeLock.release();
        }
    }

    protected boolean shouldHoldWakeLock() {
        return false;
    }
}
