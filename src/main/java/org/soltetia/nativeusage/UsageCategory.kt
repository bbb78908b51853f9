package org.soltetia.nativeusage

/** Usage categories; [key] is null for categories without a report key. */
enum class UsageCategory(val key: String?) {
    SOCIAL("social"),
    GAMES("games"),
    ENTERTAINMENT("entertainment"),
    OTHER("other"),
    /**
     * UNKNOWN time is tallied. EXCLUDED time is dropped when buckets are built.
     */
    UNKNOWN(null),
    EXCLUDED(null),
}
