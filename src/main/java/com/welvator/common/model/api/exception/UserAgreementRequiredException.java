/*
 * Checked exception carrying the new user agreement and privacy policy versions as Joda DateTime
 * values; the constructor stores them unchecked, so either may be null.
 */
package com.welvator.common.model.api.exception;

import org.joda.time.DateTime;

public class UserAgreementRequiredException extends Exception {

    public DateTime newUserAgreementVersion;
    public DateTime newPrivacyPolicyVersion;

    public UserAgreementRequiredException(DateTime newUserAgreementVersion, DateTime newPrivacyPolicyVersion) {
        this.newUserAgreementVersion = newUserAgreementVersion;
        this.newPrivacyPolicyVersion = newPrivacyPolicyVersion;
    }
}
