/*
 * Enumerates five log categories: crash, network, info, debug and error.
 */
package com.welvator.common.model.api;

public enum LogType {
    CRASH,

    NETWORK,

    INFO,

    DEBUG,

    ERROR
}
