package com.welvator.common.copy;

/**
 * A page of the main screen. The host asks it whether the app bar may scroll away over its
 * content; list pages answer through isLoading, which they set once their list shows items.
 */
public interface Dismissible {

    default boolean isAppBarScrollEnabled() {
        return isLoading();
    }

    default boolean isLoading() {
        return false;
    }

    /**
     * Returns true when the page has handled back itself.
     */
    default boolean onBackPressed() {
        return false;
    }
}
