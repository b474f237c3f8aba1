/*
 * Static logging entry points that forward each call unchanged to one Logger taken from the
 * application component. The logger is fetched once, when this class is first initialized, so the
 * component must already be able to supply it before the first log call made anywhere through this
 * facade.
 */
package com.welvator.common.logging;

import com.welvator.common.AppComponent;

public class LoggerFacade {
    /**
     * Resolved once in the static initializer; a logger the component returns later is never
     * picked up here.
     */
    private static final Logger logger = AppComponent.getInstance().getLogger();

    public static void verbose(String tag, String text) {
        logger.verbose(tag, text);
    }

    public static void verbose(String tag, String message, Throwable exception) {
        logger.verbose(tag, message, exception);
    }

    public static void debug(String tag, String text) {
        logger.debug(tag, text);
    }

    public static void info(String tag, String message) {
        logger.info(tag, message);
    }

    public static void warn(String tag, String message) {
        logger.warn(tag, message);
    }

    public static void warn(String tag, Throwable throwable) {
        logger.warn(tag, throwable);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        logger.warn(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        logger.error(tag, message);
    }

    public static void error(String tag, String message, Throwable exception) {
        logger.error(tag, message, exception);
    }
}
