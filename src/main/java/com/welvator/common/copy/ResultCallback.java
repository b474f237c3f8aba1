package com.welvator.common.copy;

/**
 * Result callback.
 */
public interface ResultCallback<T> {

    /**
     * Result callback.
     *
     * @param result operation result.
     */
    void onResult(T result);
}
