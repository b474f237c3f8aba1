/*
 * A single refresh method that takes no arguments and returns nothing.
 */
package com.welvator.common.copy;

public interface Refreshable {

    void refresh();
}
