package com.welvator.common.copy;

/**
 * canGoBack reports whether back navigation may go ahead.
 */
public interface Dismissible {

    boolean canGoBack();
}
