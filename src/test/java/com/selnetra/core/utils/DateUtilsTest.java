/*
 * Sets the default zone to one whose daylight-saving change falls inside the tested span, so one
 * day lasts 23 hours. Counting both ends, the three days must still give 3.
 */
package com.selnetra.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /** The history's day count includes both ends, also across a daylight-saving change. */
    @Test
    public void dayDiffAcrossDaylightSaving() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals(3, DateUtils.getDayDiff("2024-03-30", "2024-04-01"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
