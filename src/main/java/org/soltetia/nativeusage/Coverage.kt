package org.soltetia.nativeusage

/** Whether active periods cover a whole hour bucket; [key] is what JavaScript receives. */
internal enum class Coverage(val key: String) {
    COMPLETE("complete"),
    PARTIAL("partial"),
}
