/*
 * Pins TimeUtils to fixed cases: both formatters give zero-padded hours, minutes and seconds,
 * returnSeconde reads such text back, and isIntervalDay is probed a minute either side of a day
 * boundary.
 */
package com.braverix.speechtotext.utils

import com.braverix.speechtotext.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TimeUtilsTest : AppTest() {
    @Test
    fun formatsMillisAndSeconds() {
        // 999 and 59_999 ms show the remainder is cut, not rounded; 90_000_000 ms (25 h) and
        // 360_061_000 ms (100 h) show hours neither wrap at 24 nor stop at two digits.
        mapOf(0L to "00:00:00", 999L to "00:00:00", 59_999L to "00:00:59", 60_000L to "00:01:00", 3_723_000L to "01:02:03",
            36_000_000L to "10:00:00", 90_000_000L to "25:00:00", 360_061_000L to "100:01:01")
            .forEach { (ms, text) -> assertEquals("$ms ms", text, TimeUtils.formatTime(ms)) }
        mapOf(0L to "00:00:00", 9L to "00:00:09", 10L to "00:00:10", 59L to "00:00:59", 60L to "00:01:00", 605L to "00:10:05",
            650L to "00:10:50", 3599L to "00:59:59", 3600L to "01:00:00", 3725L to "01:02:05", 4200L to "01:10:00",
            36_000L to "10:00:00", 36_661L to "10:11:01", 360_061L to "100:01:01")
            .forEach { (s, text) -> assertEquals("$s s", text, TimeUtils.formatSecTime(s)) }
    }

    @Test
    fun parsesTimesAndComparesDays() {
        assertEquals(0, TimeUtils.returnSeconde("00:00:00"))
        assertEquals(3723, TimeUtils.returnSeconde("01:02:03.5"))
        assertEquals(36059, TimeUtils.returnSeconde("10:00:59"))
        // 3_723_400 ms formats as 01:02:03, so the round trip drops the 400 ms and gives 3723.
        assertEquals(3723, TimeUtils.returnSeconde(TimeUtils.formatTime(3_723_400L)!!))
        assertTrue(runCatching { TimeUtils.returnSeconde("12:30") }.isFailure)
        assertTrue(runCatching { TimeUtils.returnSeconde("aa:bb:cc") }.isFailure)
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        assertFalse(TimeUtils.isIntervalDay(now))
        // A minute short of one day is false and a minute past is true, so the one-argument form
        // counts one day.
        assertFalse(TimeUtils.isIntervalDay(now - day + 60_000))
        assertTrue(TimeUtils.isIntervalDay(now - day - 60_000))
        assertFalse(TimeUtils.isIntervalDay(now - 3 * day + 60_000, 3))
        assertTrue(TimeUtils.isIntervalDay(now - 3 * day - 60_000, 3))
        assertFalse(TimeUtils.isIntervalDay(now - 24 * day, 25))
        assertEquals(14, TimeUtils.stampToDate(now, "yyyyMMddHHmmss").length)
    }
}
