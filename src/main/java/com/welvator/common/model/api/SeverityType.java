/*
 * Eight severity levels, declared in order from EMERGENCY down to DEBUG.
 */
package com.welvator.common.model.api;

public enum SeverityType {
    EMERGENCY,
    ALERT,
    CRITICAL,
    ERROR,
    WARNING,
    NOTICE,
    INFORMATIONAL,
    DEBUG
}
