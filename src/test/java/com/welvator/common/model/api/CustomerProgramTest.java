/*
 * Each test builds a CustomerProgram by parsing server-shaped JSON with the app's own Gson
 * instance, so the JSON keys must match the names the app deserialises. It then asks one of the
 * program's methods for a percent or a motivation line. Only the accumulated points and the
 * reminder flag change between the accumulative cases.
 */
package com.welvator.common.model.api;

import com.welvator.common.api.ApiServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The percents and the "fill in your profile" line that the program screens show, from a customer
 * program as the server sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerProgramTest {

    /**
     * Accumulative stages: 3% from 0 points, 5% from 1000, 7% from 3000 and 10% from 6000.
     */
    private static final String STAGES = "\"items\":[{\"from\":0,\"percent\":3},{\"from\":1000,\"percent\":5},{\"from\":3000,\"percent\":7},{\"from\":6000,\"percent\":10}]";

    /**
     * The double is concatenated straight into the JSON, so 2630 is written as 2630.0. The
     * customer's own discount is always 5.
     */
    private static CustomerProgram accumulative(double points, boolean reminder) {
        return ApiServiceFactory.gson.fromJson("{\"id\":\"cdp\",\"customer_discount\":5,"
                + "\"state\":{\"type\":\"accumulative\",\"accumulative_points\":" + points + ",\"fill_profile_reminder_enabled\":" + reminder + "},"
                + "\"discount_program\":{\"id\":\"p\",\"settings\":{\"type\":\"accumulative\",\"point_type\":\"currency\"," + STAGES + "}}}",
                CustomerProgram.class);
    }

    @Test
    public void percentIsMineOnlyWithTheProfileFilled() {
        // 2630 points lie between the 1000 and 3000 stages, so the stage percent is 5.
        assertEquals(5, accumulative(2630, false).getPercent(true, true), 0);
        // the reminder holds the customer at the first stage
        assertEquals(3, accumulative(2630, true).getPercent(true, false), 0);
    }

    @Test
    public void fulfilledPercentIsTheLastStageReached() {
        // The fulfilled percent ignores the reminder: 2630 still reaches the 1000 stage and gives
        // 5.
        assertEquals(5, accumulative(2630, true).getFullfilledPercent(), 0);
        // A stage threshold counts as reached: exactly 6000 points gives the 10 stage.
        assertEquals(10, accumulative(6000, true).getFullfilledPercent(), 0);
        // 999.99 falls just short of 1000, so only the 0 stage is reached and the result is 3.
        assertEquals(3, accumulative(999.99, true).getFullfilledPercent(), 0);
    }

    @Test
    public void programsWithoutTheirPercentGiveTheDefaultInsteadOfFailing() {
        // Bonus and sticker settings have no stages, and these payloads carry no state block.
        CustomerProgram bonus = ApiServiceFactory.gson.fromJson("{\"id\":\"cdp\",\"discount_program\":{\"id\":\"p\","
                + "\"settings\":{\"type\":\"bonus_fixed\",\"conversion_percent\":5}}}", CustomerProgram.class);
        assertEquals(0, bonus.getPercent(true, false), 0);
        CustomerProgram sticker = ApiServiceFactory.gson.fromJson("{\"id\":\"cdp\",\"discount_program\":{\"id\":\"p\","
                + "\"settings\":{\"type\":\"sticker\",\"stickers_limit\":6}}}", CustomerProgram.class);
        assertEquals(100, sticker.getPercent(true, false), 0);
    }

    @Test
    public void motivationOnlyWhileFillingTheProfileGivesMore() {
        // With the reminder on and no personal discount, the stage's 3 to 5 gap is something to
        // win, so a text is expected.
        assertNotNull(accumulative(2630, true).getMotivationText(true, false, 0, null));
        // a personal discount as high as the stage leaves nothing to win
        assertNull(accumulative(2630, true).getMotivationText(true, false, 5, null));
        // Without the reminder and with the profile flag set, no text is expected.
        assertNull(accumulative(2630, false).getMotivationText(true, true, 0, null));
    }
}
