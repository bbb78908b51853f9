package org.soltetia.nativeusage

/** The usage events that move an activity into or out of the foreground. */
internal enum class ForegroundSignal {
    RESUMED,
    PAUSED,
    SCREEN_OFF,
}
