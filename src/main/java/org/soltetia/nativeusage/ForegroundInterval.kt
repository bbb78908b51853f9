package org.soltetia.nativeusage

/** A span [startMs, endMs) during which [packageName] was in the foreground. */
internal data class ForegroundInterval(
    val packageName: String,
    val startMs: Long,
    val endMs: Long,
)
