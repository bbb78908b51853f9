/*
 * Plain JUnit tests of the bucketing functions, with no Android runtime. One test checks how
 * foregroundIntervals turns events into intervals, and one checks how hourRanges cuts a span at
 * local hour starts using an offset function. Another checks how mergePeriods and clipPeriods
 * treat active periods, and the last checks how hourlyBuckets prorates intervals into hours and
 * marks their coverage.
 */
package org.soltetia.nativeusage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

import java.util.TimeZone

class UsageBucketsTest {

    private fun event(timeMs: Long, signal: ForegroundSignal, packageName: String, className: String = "Main") =
        ActivityEvent(timeMs, signal, packageName, className)

    @Test
    fun foregroundStackBuildsIntervals() {
        val events = listOf(
            event(0, ForegroundSignal.RESUMED, "a", "First"),
            // A second activity of the same package extends a's interval.
            event(10, ForegroundSignal.RESUMED, "a", "Second"),
            event(11, ForegroundSignal.PAUSED, "a", "First"),
            event(20, ForegroundSignal.RESUMED, "b"),
            // d replaces c at the same instant, so c's zero-length interval is dropped.
            event(30, ForegroundSignal.RESUMED, "c"),
            event(30, ForegroundSignal.RESUMED, "d"),
            event(40, ForegroundSignal.SCREEN_OFF, ""),
            event(50, ForegroundSignal.RESUMED, "e"),
            // At or past untilMs: ignored, and e is cut at untilMs.
            event(100, ForegroundSignal.RESUMED, "f"),
        )

        // a runs 0 to 20 because pausing First leaves Second resumed, so a ends only when b
        // resumes. SCREEN_OFF at 40 ends d, and nothing is in the foreground until e resumes at
        // 50.
        assertEquals(
            listOf(
                ForegroundInterval("a", 0, 20),
                ForegroundInterval("b", 20, 30),
                ForegroundInterval("d", 30, 40),
                ForegroundInterval("e", 50, 100),
            ),
            foregroundIntervals(events, 100),
        )
    }

    @Test
    fun hourRangesFollowHalfHourZoneAcrossDaylightSaving() {
        // Lord Howe Island is UTC+10:30, and UTC+11 from 2026-10-03T15:30Z (02:00 local).
        val zone = TimeZone.getTimeZone("Australia/Lord_Howe")
        // utc(h, m) adds hours and minutes to a fixed base instant.
        val utc = { hour: Int, minute: Int -> 1_790_985_600_000L + hour * HOUR_MS + minute * MINUTE_MS }

        // At +10:30, local hours start on the half hour in UTC, so 13:00 to 13:30 is a short first
        // range. Once the offset becomes +11 at 15:30, local hours start on the UTC hour, which
        // leaves the half-hour range 15:30 to 16:00.
        val ranges = hourRanges(utc(13, 0), utc(17, 0)) { zone.getOffset(it) }

        assertEquals(
            listOf(utc(13, 0) to utc(13, 30), utc(13, 30) to utc(14, 30), utc(14, 30) to utc(15, 30),
                utc(15, 30) to utc(16, 0), utc(16, 0) to utc(17, 0)),
            ranges.map { it[0] to it[1] },
        )
    }

    @Test
    fun activePeriodsAreMergedAndClipped() {
        // The input is unsorted. The empty period (5, 5) is dropped, and overlapping or touching
        // periods (10 to 20, 15 to 30, 30 to 40) merge into 10 to 40.
        val periods = listOf(longArrayOf(15, 30), longArrayOf(50, 60), longArrayOf(5, 5), longArrayOf(10, 20), longArrayOf(30, 40))

        val merged = mergePeriods(periods)

        assertEquals(listOf(10L to 40L, 50L to 60L), merged.map { it[0] to it[1] })
        // The caller's arrays keep their values after merging.
        assertEquals(15L to 30L, periods[0][0] to periods[0][1])
        // Clipping to 20 to 45 trims 10 to 40 down to 20 to 40 and drops 50 to 60.
        assertEquals(listOf(20L to 40L), clipPeriods(merged, 20, 45).map { it[0] to it[1] })
    }

    @Test
    fun hourlyBucketsProrateAndClassify() {
        val minute = { m: Int -> m * MINUTE_MS }
        val intervals = listOf(
            ForegroundInterval("excluded", minute(60), minute(90)),
            ForegroundInterval("social", minute(90), minute(135)),
            ForegroundInterval("unknown", minute(135), minute(140)),
        )
        // Each package name maps to the category of the same name in upper case, so "excluded"
        // becomes EXCLUDED.
        val classify = { name: String -> UsageCategory.valueOf(name.uppercase()) }
        val buckets = { periods: List<LongArray> ->
            hourlyBuckets(intervals, classify, 0, minute(240), minute(150), minute(60), periods) { 0 }
        }
        // Every reported category starts at zero, then SOCIAL and UNKNOWN are added; EXCLUDED
        // never appears.
        val durations = { social: Int, unknown: Int ->
            REPORTED_CATEGORIES.associateWith { 0L } +
                mapOf(UsageCategory.SOCIAL to minute(social), UsageCategory.UNKNOWN to minute(unknown))
        }

        // Without active periods there are no buckets at all, not even Unavailable ones.
        assertTrue(buckets(emptyList()).isEmpty())
        // Hour 60 to 120: excluded 60 to 90 is left out and social 90 to 120 gives 30, with 60
        // minutes covered, so it is complete. Hour 120 to 180: social 120 to 135 gives 15 and
        // unknown 135 to 140 gives 5, with only 30 minutes covered, so it is partial.
        assertEquals(
            listOf(
                HourBucket.Unavailable(0, minute(60)),
                HourBucket.Measured(minute(60), minute(120), durations(30, 0), minute(60), Coverage.COMPLETE),
                HourBucket.Measured(minute(120), minute(180), durations(15, 5), minute(30), Coverage.PARTIAL),
            ),
            buckets(listOf(longArrayOf(0, minute(240)))),
        )
    }
}
