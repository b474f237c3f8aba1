package com.welvator.common.copy;

/**
 * Implemented by the host activity; PhoneEntryFragment calls onPhoneSubmitted and onPhoneChanged.
 */
public interface AuthCallbacks {

    void onPhoneSubmitted(String country, String callingCode, String phone);

    void onCodeRequested(String country, String phone);

    void onPhoneChanged(String country, String phone);

    void onError(String alert);

    void onCancel();
}
