/*
 * Derives a numeric one-time code from a shared key and a time value: it hashes a step counter
 * with HMAC, then reduces the result to a fixed number of decimal digits.
 */
package com.welvator.common.utils;

import java.lang.reflect.UndeclaredThrowableException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpGenerator {

    /**
     * T divided by the step X gives the counter, so T 59 and X 30 give 1. digits must be 0 to 8 to
     * index the power table.
     */
    public static String generateCode(String key, long T, long X, int digits, String algo) {
        long counter = T / X;
        byte[] counterBytes = ByteBuffer.allocate(8).putLong(counter).array();
        byte[] hash = hmac(key.getBytes(), counterBytes, algo);

        // The low four bits of the last hash byte pick a start offset. The top bit is masked so
        // the 31-bit code stays non-negative.
        int offset = hash[hash.length - 1] & 0xf;
        int code = ((hash[offset] & 0x7f) << 24) |
                ((hash[offset + 1] & 0xff) << 16) |
                ((hash[offset + 2] & 0xff) << 8) |
                ((hash[offset + 3] & 0xff));

        int[] digitsPowers = { 1, 10, 100, 1000, 10000,
                100000, 1000000, 10000000, 100000000 };
        code %= digitsPowers[digits];

        return String.format("%0" + digits + "d", code);
    }

    private static byte[] hmac(byte[] keyBytes, byte[] text, String algo) {
        try {
            SecretKeySpec macKey = new SecretKeySpec(keyBytes, "RAW");
            Mac hmac = Mac.getInstance(algo);
            hmac.init(macKey);
            return hmac.doFinal(text);
        } catch (GeneralSecurityException gse) {
            throw new UndeclaredThrowableException(gse);
        }
    }
}
