/*
 * Checked exception whose only payload is a lock version string.
 */
package com.welvator.common.model.api.exception;

public class UpdateRequiredException extends Exception {

    public String lockVersion;

    public UpdateRequiredException(String lockVersion) {
        this.lockVersion = lockVersion;
    }
}
