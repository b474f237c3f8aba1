/*
 * Anything that exposes a string identifier through getId.
 */
package com.welvator.common.copy;

public interface Identifiable {

    String getId();
}
