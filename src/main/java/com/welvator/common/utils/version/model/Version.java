/*
 * Holds the Android version limits; isExpired is true once lastUpdateTime is more than a day away
 * from now, in either direction.
 */
package com.welvator.common.utils.version.model;

public class Version {
    public VersionPlatform android;
    public long lastUpdateTime;

    public boolean isExpired(){
        return Math.abs(System.currentTimeMillis() - lastUpdateTime) > 24L * 60 * 60 * 1000; //older than one day
    }
}
