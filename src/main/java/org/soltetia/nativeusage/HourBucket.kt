package org.soltetia.nativeusage

/** One local hour of a summary: either outside retained history or measured by category. */
internal sealed class HourBucket {
    abstract val startMs: Long
    abstract val endMs: Long

    data class Unavailable(
        override val startMs: Long,
        override val endMs: Long,
    ) : HourBucket()

    /** Minutes are fractional; EXCLUDED time is never in [categoryDurationsMs]. */
    data class Measured(
        override val startMs: Long,
        override val endMs: Long,
        val categoryDurationsMs: Map<UsageCategory, Long>,
        val coveredMs: Long,
        val coverage: Coverage,
    ) : HourBucket() {
        val totalMinutes: Double
            get() = categoryDurationsMs.values.sum().toDouble() / MINUTE_MS

        val measuredMinutes: Double
            get() = coveredMs.toDouble() / MINUTE_MS

        fun minutes(category: UsageCategory): Double =
            (categoryDurationsMs[category] ?: 0L).toDouble() / MINUTE_MS
    }
}
