/*
 * Turns activity resume, pause and screen-off events into per-package foreground intervals, then
 * splits a window into local hours and sums each package's foreground time by category inside the
 * parts of each hour that are both active and retained. hourlyBuckets merges and clips the active
 * periods, cuts the window with hourRanges, and checks every interval against every retained
 * period. Periods are two-element LongArrays holding a half-open start and end in milliseconds.
 */
package org.soltetia.nativeusage

internal const val HOUR_MS: Long = 3_600_000L
internal const val MINUTE_MS: Long = 60_000L

internal val REPORTED_CATEGORIES = listOf(
    UsageCategory.SOCIAL,
    UsageCategory.GAMES,
    UsageCategory.ENTERTAINMENT,
    UsageCategory.OTHER,
)

/**
 * Reconstructs foreground intervals from a RESUMED/PAUSED/SCREEN_OFF stream. The most
 * recently resumed activity still in the stack is treated as the foreground package;
 * a RESUMED for an activity already in the stack moves it back to the top.
 */
internal fun foregroundIntervals(
    events: List<ActivityEvent>,
    untilMs: Long,
): List<ForegroundInterval> {
    // activityKey -> packageName, oldest first
    val stack = LinkedHashMap<String, String>()
    val out = ArrayList<ForegroundInterval>()
    // The package that has been in the foreground since currentFrom, or null when nothing is.
    var current: String? = null
    var currentFrom = 0L

    // This runs after every event. It emits an interval only when the top package changes, so
    // moving between activities of the same package keeps one unbroken interval. Zero-length
    // intervals are dropped.
    fun close(at: Long) {
        val next = stack.values.lastOrNull()
        if (next == current) {
            return
        }
        val closingPackage = current
        if (closingPackage != null && at > currentFrom) {
            out += ForegroundInterval(closingPackage, currentFrom, at)
        }
        current = next
        currentFrom = at
    }

    for (event in events) {
        // Stops at the first event at or after untilMs, so events must be in time order.
        if (event.timeMs >= untilMs) {
            break
        }
        // The class name is part of the key so that several activities of one package are tracked
        // separately.
        val key = "${event.packageName}/${event.className}"
        when (event.signal) {
            ForegroundSignal.RESUMED -> {
                // Re-inserting an existing key keeps its old position, so remove it
                // first to move the activity to the top.
                stack.remove(key)
                stack[key] = event.packageName
            }
            ForegroundSignal.PAUSED -> stack.remove(key)
            // Clearing the stack leaves no successor, so close ends the current interval at the
            // screen-off time.
            ForegroundSignal.SCREEN_OFF -> stack.clear()
        }
        close(event.timeMs)
    }
    // A package still in the foreground at the end is cut off at untilMs.
    val trailingPackage = current
    if (trailingPackage != null && untilMs > currentFrom) {
        out += ForegroundInterval(trailingPackage, currentFrom, untilMs)
    }
    return out
}

/** Hour ranges aligned to local hour boundaries, using the UTC offset at each range start. */
internal fun hourRanges(
    startMs: Long,
    endMs: Long,
    offsetAt: (Long) -> Int,
): List<LongArray> {
    val ranges = ArrayList<LongArray>()
    var cursor = startMs
    while (cursor < endMs) {
        val offset = offsetAt(cursor).toLong()
        // floorMod finds how far the local time is past the hour, even when the sum is negative.
        // Example: cursor 36,600,000 with offset 1,800,000 gives sum 38,400,000 and remainder
        // 2,400,000, so next is 37,800,000, the next local hour.
        val next = minOf(cursor - Math.floorMod(cursor + offset, HOUR_MS) + HOUR_MS, endMs)
        ranges += longArrayOf(cursor, next)
        cursor = next
    }
    return ranges
}

/** Drops empty periods and merges overlapping or touching ones, ordered by start. */
internal fun mergePeriods(periods: List<LongArray>): List<LongArray> {
    val merged = ArrayList<LongArray>()
    for (period in periods.filter { it[1] > it[0] }.sortedBy { it[0] }) {
        val previous = merged.lastOrNull()
        if (previous != null && period[0] <= previous[1]) {
            // Only the copy stored in merged is changed, not the caller's arrays. Touching periods
            // also join, so [0,5] and [5,8] become [0,8].
            previous[1] = maxOf(previous[1], period[1])
        } else {
            merged += longArrayOf(period[0], period[1])
        }
    }
    return merged
}

/** Clips each period to [startMs, endMs), dropping those left empty. */
internal fun clipPeriods(
    periods: List<LongArray>,
    startMs: Long,
    endMs: Long,
): List<LongArray> {
    return periods.mapNotNull { period ->
        val start = maxOf(period[0], startMs)
        val end = minOf(period[1], endMs)
        if (end > start) longArrayOf(start, end) else null
    }
}

internal fun hourlyBuckets(
    intervals: List<ForegroundInterval>,
    classify: (String) -> UsageCategory,
    windowStartMs: Long,
    windowEndMs: Long,
    nowMs: Long,
    retainedFromMs: Long?,
    activePeriods: List<LongArray>,
    offsetAt: (Long) -> Int,
): List<HourBucket> {
    // Capping at nowMs keeps the future part of the window from counting as active.
    val mergedActivePeriods = clipPeriods(
        mergePeriods(activePeriods),
        windowStartMs,
        minOf(windowEndMs, nowMs),
    )
    // With no active time, no buckets are returned at all, not even Unavailable ones.
    if (mergedActivePeriods.isEmpty()) {
        return emptyList()
    }

    val classifications = HashMap<String, UsageCategory>()
    return hourRanges(windowStartMs, windowEndMs, offsetAt).mapNotNull { (hourStart, hourEnd) ->
        val activeHour = clipPeriods(mergedActivePeriods, hourStart, hourEnd)
        if (activeHour.isEmpty()) {
            return@mapNotNull null
        }

        // With a null retainedFromMs, every active hour becomes Unavailable.
        val retained = when (retainedFromMs) {
            null -> emptyList()
            else -> clipPeriods(activeHour, retainedFromMs, hourEnd)
        }
        if (retained.isEmpty()) {
            return@mapNotNull HourBucket.Unavailable(hourStart, hourEnd)
        }

        val categories = HashMap<UsageCategory, Long>()
        // Every reported category and UNKNOWN start at zero so they are always present. EXCLUDED
        // time is never added.
        REPORTED_CATEGORIES.forEach { categories[it] = 0L }
        categories[UsageCategory.UNKNOWN] = 0L

        for (interval in intervals) {
            for (period in retained) {
                // The retained periods do not overlap after merging, so each millisecond of an
                // interval is counted once.
                val overlap = minOf(interval.endMs, period[1]) -
                    maxOf(interval.startMs, period[0])
                if (overlap > 0) {
                    val category = classifications.getOrPut(interval.packageName) {
                        classify(interval.packageName)
                    }
                    if (category != UsageCategory.EXCLUDED) {
                        categories[category] = (categories[category] ?: 0L) + overlap
                    }
                }
            }
        }

        val coveredMs = retained.sumOf { it[1] - it[0] }
        HourBucket.Measured(
            startMs = hourStart,
            endMs = hourEnd,
            categoryDurationsMs = categories,
            coveredMs = coveredMs,
            coverage = if (coveredMs == hourEnd - hourStart) {
                // COMPLETE means retained time fills the whole range, which may be shorter than an
                // hour at the window edges.
                Coverage.COMPLETE
            } else {
                Coverage.PARTIAL
            },
        )
    }
}
