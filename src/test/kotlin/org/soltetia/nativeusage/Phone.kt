/*
 * Wraps the Robolectric shadows of one context's package manager and usage stats manager, so a
 * test can set up a phone in a few calls before it queries that context. Each method writes
 * straight into a shadow: install and setLauncher add package-manager entries, use adds a pair of
 * usage events, and retainHistoryFrom adds a daily stats record. Nothing is cached here, so setup
 * calls can come in any order as long as they all come before the query.
 */
package org.soltetia.nativeusage

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo

import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/**
 * Plays the phone's part under Robolectric for the tests and the example: installed apps with
 * their categories, the home launcher, foreground usage and retained daily stats.
 */
internal class Phone(context: Context) {
    /**
     * Both shadows come from the context passed in, so only code that asks the same context's
     * services sees what this class adds.
     */
    private val packages = shadowOf(context.packageManager)
    private val usage = shadowOf(context.getSystemService(UsageStatsManager::class.java))

    /**
     * The package name is set on both PackageInfo and its ApplicationInfo, because the two are
     * read separately; category takes an ApplicationInfo.CATEGORY_* constant such as
     * CATEGORY_GAME.
     */
    fun install(packageName: String, category: Int) =
        packages.installPackage(
            PackageInfo().apply {
                this.packageName = packageName
                applicationInfo = ApplicationInfo().apply {
                    this.packageName = packageName
                    this.category = category
                }
            },
        )

    /**
     * Makes a MAIN intent with CATEGORY_HOME resolve to packageName; the activity name is fixed.
     */
    fun setLauncher(packageName: String) =
        packages.addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
            ResolveInfo().apply {
                activityInfo = ActivityInfo().apply {
                    this.packageName = packageName
                    name = "Home"
                }
            },
        )

    /**
     * Gives one foreground span: RESUMED at fromMs and PAUSED at toMs. Spans that touch, such as
     * chat ending and launcher starting at the same instant, leave two events with equal
     * timestamps.
     */
    fun use(packageName: String, fromMs: Long, toMs: Long) {
        usage.addEvent(packageName, fromMs, UsageEvents.Event.ACTIVITY_RESUMED)
        usage.addEvent(packageName, toMs, UsageEvents.Event.ACTIVITY_PAUSED)
    }

    /**
     * Adds one daily stats record that runs from fromMs to 24 hours later.
     */
    fun retainHistoryFrom(fromMs: Long) =
        usage.addUsageStats(
            UsageStatsManager.INTERVAL_DAILY,
            UsageStatsBuilder.newBuilder().setFirstTimeStamp(fromMs).setLastTimeStamp(fromMs + 24 * HOUR_MS).build(),
        )
}
