/*
 * Writes log calls to android.util.Log, dropping any call whose severity is below a threshold set
 * at construction. Each method compares the threshold with the matching Log priority constant, so
 * a level of Log.WARN lets warn and error through but drops verbose, debug and info.
 */
package com.welvator.common.logging.android;

import android.util.Log;

import com.welvator.common.logging.Logger;

public class AndroidLogger implements Logger {
    /**
     * @see Log#ASSERT
     */
    private volatile int level;

    public AndroidLogger(int level) {
        this.level = level;
    }

    @Override
    public void verbose(String tag, String text) {
        // Passes only when the threshold is VERBOSE or lower, the most permissive setting.
        if (level <= Log.VERBOSE) {
            Log.v(tag, text);
        }
    }

    @Override
    public void verbose(String tag, String text, Throwable exception) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, text, exception);
        }
    }

    @Override
    public void debug(String tag, String text) {
        if (level <= Log.DEBUG) {
            Log.d(tag, text);
        }
    }

    @Override
    public void info(String tag, String message) {
        if (level <= Log.INFO) {
            Log.i(tag, message);
        }
    }

    @Override
    public void warn(String tag, String text) {
        if (level <= Log.WARN) {
            Log.w(tag, text);
        }
    }

    @Override
    public void warn(String tag, Throwable throwable) {
        if (level <= Log.WARN) {
            Log.w(tag, throwable);
        }
    }

    @Override
    public void warn(String tag, String text, Throwable throwable) {
        if (level <= Log.WARN) {
            Log.w(tag, text, throwable);
        }
    }

    @Override
    public void error(String tag, String text) {
        if (level <= Log.ERROR) {
            Log.e(tag, text);
        }
    }

    @Override
    public void error(String tag, String text, Throwable exception) {
        if (level <= Log.ERROR) {
            Log.e(tag, text, exception);
        }
    }
}
