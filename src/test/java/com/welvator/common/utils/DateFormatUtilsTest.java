/*
 * Pins both Joda's clock and its default zone, so the relative labels depend only on the instants
 * the test chooses.
 */
package com.welvator.common.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A post's time and a purchase's as the screens show it: today, yesterday, this year, other years, in local time. */
@RunWith(RobolectricTestRunner.class)
public class DateFormatUtilsTest {

    private final DateTimeZone zone = DateTimeZone.getDefault();

    @After
    public void realClockAndZone() {
        // Undoes setCurrentMillisFixed; without it, later tests would see a frozen now.
        DateTimeUtils.setCurrentMillisSystem();
        DateTimeZone.setDefault(zone);
    }

    @Test
    public void relativeTimeTakesTheDayOfTheLocalZone() {
        DateTimeZone moscow = DateTimeZone.forID("Europe/Moscow");
        DateTimeZone.setDefault(moscow);
        // Now is noon on 10 March in Moscow.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 3, 10, 12, 0, moscow).getMillis());

        // 21:30 UTC on 9 March is 00:30 on 10 March at UTC+3, so it counts as today even though
        // the UTC date is the day before.
        assertEquals("Сегодня, 00:30", DateFormatUtils.formatRelative(new DateTime(2026, 3, 9, 21, 30, DateTimeZone.UTC)));
        assertEquals("Вчера, 23:59", DateFormatUtils.formatRelative(new DateTime(2026, 3, 9, 23, 59, moscow)));
        // Two days back in the same year shows the day and month with no year.
        assertEquals("8 марта, 09:05", DateFormatUtils.formatRelative(new DateTime(2026, 3, 8, 9, 5, moscow)));
        // A date in an earlier year adds the year.
        assertEquals("31 декабря 2025, 18:00", DateFormatUtils.formatRelative(new DateTime(2025, 12, 31, 18, 0, moscow)));
    }
}
