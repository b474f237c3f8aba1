/*
 * Keeps a process-wide map from operation name to the uptime of its last run, or to -1 while the
 * operation is blocked. An operation counts as allowed once 60 seconds of uptime have passed since
 * its touch. Callers touch after running, block while a request is pending, and clear to lift
 * either state. Both queries drop expired entries as they read them.
 */
package com.welvator.common.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class Cooldown {

    private static Cooldown instance;
    private final Map<String, Long> timestamps = new HashMap<>();

    private Cooldown() {
    }

    public static Cooldown getInstance() {
        if (instance == null) {
            instance = new Cooldown();
        }
        return instance;
    }

    public synchronized void block(String operationType) {
        timestamps.put(operationType, -1L);
    }

    public synchronized void touch(String operationType) {
        // Uptime pauses in deep sleep, so the wait is measured in awake time.
        timestamps.put(operationType, SystemClock.uptimeMillis());
    }

    public synchronized void clear(String operationType) {
        timestamps.remove(operationType);
    }

    public synchronized boolean isAllowed(String operationType) {
        Long lastOperation = timestamps.get(operationType);

        if (lastOperation == null) {
            return true;
        } else if (lastOperation == -1) {
            // Blocked while its request is under way.
            return false;
        } else {
            if (SystemClock.uptimeMillis() - lastOperation > 60 * 1000) {
                timestamps.remove(operationType);
                return true;
            }
            return false;
        }
    }

    /**
     @return 0 if not restricted, -1 if forever, real time till end if restricted
     */
    public synchronized long getRemainingTime(String operationType) {
        Long lastOperation = timestamps.get(operationType);

        if (lastOperation == null) {
            return 0;
        } else if (lastOperation == -1) {
            return -1;
        } else {
            // An operation touched at uptime 100000 and asked at 130000 gives 100000 + 60000 -
            // 130000 = 30000 ms left.
            long remaining = lastOperation + 60 * 1000 - SystemClock.uptimeMillis();
            if (remaining > 0) {
                return remaining;
            } else {
                timestamps.remove(operationType);
                return 0;
            }
        }
    }
}
