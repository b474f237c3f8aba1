/*
 * Pairs two VersionInfo thresholds, named for locking and warning, for one platform.
 */
package com.welvator.common.utils.version.model;

public class VersionPlatform {
    public VersionInfo lockLessOrEqual;
    public VersionInfo warnLessOrEqual;
}
