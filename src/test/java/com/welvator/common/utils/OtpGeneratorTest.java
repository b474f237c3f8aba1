package com.welvator.common.utils;

import android.os.SystemClock;

import com.welvator.common.model.api.Code;
import com.welvator.common.model.api.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The customer's code is plain TOTP: checked against the published test vectors of RFC 6238
 * (TOTP) and RFC 4226 (HOTP, whose counter is the customer's 120 s window). Customer's package is
 * instrumented so that its clock is Robolectric's, which the test sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welvator.common.model.api")
public class OtpGeneratorTest {

    private static final String RFC_KEY = "12345678901234567890";

    @Test
    public void matchesTheRfc6238Vectors() {
        assertEquals("94287082", OtpGenerator.generateCode(RFC_KEY, 59, 30, 8, "HmacSHA1"));
        // leading zero kept
        assertEquals("07081804", OtpGenerator.generateCode(RFC_KEY, 1111111109, 30, 8, "HmacSHA1"));
        assertEquals("90693936", OtpGenerator.generateCode(
                "1234567890123456789012345678901234567890123456789012345678901234", 59, 30, 8, "HmacSHA512"));
    }

    @Test
    public void customerCodeIsThePhoneAndTheHotpOfItsTwoMinuteWindow() {
        Customer customer = new Customer();
        customer.phoneNumber = "79001112233";

        SystemClock.setCurrentTimeMillis(240_000); // window 2 starts
        Code code = customer.generateCode(RFC_KEY);
        assertEquals("79001112233/359152", code.code);
        assertEquals(240_000, code.creationTime.getMillis());
        assertEquals(360_000, code.expireTime.getMillis());

        SystemClock.setCurrentTimeMillis(359_999); // its last millisecond
        assertEquals("79001112233/359152", customer.generateCode(RFC_KEY).code);

        SystemClock.setCurrentTimeMillis(360_000); // window 3
        code = customer.generateCode(RFC_KEY);
        assertEquals("79001112233/969429", code.code);
        assertEquals(480_000, code.expireTime.getMillis());

        assertNull(customer.generateCode(""));
    }
}
