/*
 * Declares logging at five severities from verbose to error, each taking a tag with a message, a
 * throwable, or both.
 */
package com.welvator.common.logging;

public interface Logger {
    void verbose(String tag, String message);

    void verbose(String tag, String message, Throwable throwable);

    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void warn(String tag, Throwable throwable);

    void warn(String tag, String message, Throwable throwable);

    void error(String tag, String message);

    void error(String tag, String message, Throwable throwable);
}
