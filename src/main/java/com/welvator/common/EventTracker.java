package com.welvator.common;

import com.welvator.common.logging.LoggerFacade;

/**
 * Lifecycle notes of the start screens, written to the app's log.
 */
public class EventTracker {

    public static void log(String tag, String method, String message) {
        LoggerFacade.verbose(tag, method + ": " + message);
    }

    public static void trace(String tag, String method, String message) {
        LoggerFacade.debug(tag, method + ": " + message);
    }
}
