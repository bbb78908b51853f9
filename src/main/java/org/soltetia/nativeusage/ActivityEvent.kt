package org.soltetia.nativeusage

/** One usage event, copied out of the refilled UsageEvents.Event. */
internal data class ActivityEvent(
    val timeMs: Long,
    val signal: ForegroundSignal,
    val packageName: String,
    val className: String,
)
