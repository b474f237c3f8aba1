package com.welvator.common.copy;

/**
 * Implementations return an independent copy; DeepCopies relies on this.
 */
public interface Copyable<T> {

    /**
     * Creates deep copy of current object.
     */
    T deepClone();
}
