package com.welvator.common.copy;

/**
 * Implemented by the sign-in host activity. PhoneEntryFragment calls onPhoneSubmitted and
 * startAccountKit; VerificationCodeFragment calls saveCodeAndPhone, onCodeEntered and resendSms.
 */
public interface AuthCallbacks {

    void onPhoneSubmitted(String countryCode, String countryCallingCode, String rawPhoneNumber);

    /**
     * Signs in through Account Kit, for a country the in-app phone entry does not serve.
     */
    void startAccountKit(String countryCode, String rawPhoneNumber);

    /**
     * Keeps the code typed so far, with the number it belongs to.
     */
    void saveCodeAndPhone(String code, String phoneNumber);

    /**
     * Verifies a complete code.
     */
    void onCodeEntered(String code);

    void resendSms();
}
