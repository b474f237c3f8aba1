package com.welvator.customer.wear.util;

import com.welvator.common.utils.OtpGenerator;

/**
 * Time-based code for the watch, made exactly as the phone makes it (Customer.generateCode), so
 * both show the same code.
 */
public final class TotpGenerator {

    public static final TotpGenerator INSTANCE = new TotpGenerator();

    private TotpGenerator() {
    }

    public String generate(String secretKey, long unixSeconds) {
        return OtpGenerator.generateCode(secretKey, unixSeconds, 120, 6, "HmacSHA1");
    }
}
