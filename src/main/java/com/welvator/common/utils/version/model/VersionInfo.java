package com.welvator.common.utils.version.model;

/*
The model for app version check implementation.
 */
public class VersionInfo {
    /**
     * Kept as text; nothing here parses or compares it.
     */
    public String versionCode;
}
