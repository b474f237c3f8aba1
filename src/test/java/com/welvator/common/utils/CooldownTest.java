/*
 * Drives the shared cooldown through Robolectric's clock, which the test moves forward by hand, so
 * no real waiting happens.
 */
package com.welvator.common.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SMS code cooldown: a number waits while its SMS is being sent and for 60 s after. */
@RunWith(RobolectricTestRunner.class)
public class CooldownTest {

    @Test
    public void aNumberWaitsWhileItsSmsIsSentAndForSixtySecondsAfter() {
        // getInstance gives one shared object, so the state of this number can carry over to other
        // tests in the same run.
        Cooldown cooldown = Cooldown.getInstance();
        String phone = "79990000001";

        cooldown.block(phone);
        assertFalse(cooldown.isAllowed(phone));
        // A block with no touch has no end time yet, and the wait is reported as -1.
        assertEquals(-1, cooldown.getRemainingTime(phone));
        cooldown.clear(phone);
        assertTrue(cooldown.isAllowed(phone));

        cooldown.block(phone);
        // touch starts the 60 s wait.
        cooldown.touch(phone);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(45));
        assertFalse(cooldown.isAllowed(phone));
        // 60 s minus the 45 s passed leaves 15 000 ms.
        assertEquals(15_000, cooldown.getRemainingTime(phone));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        assertTrue(cooldown.isAllowed(phone));
        // 61 s have passed by now, and the remaining time reads 0, not a negative value.
        assertEquals(0, cooldown.getRemainingTime(phone));
    }
}
