/*
 * Exposes an Expo module to JavaScript that reports usage-access status, opens the Settings screen
 * for granting it, and summarizes device usage over a time window. A summary call first checks
 * authorization and whether the user is unlocked. It then probes daily stats to learn how far
 * history reaches and reads activity and screen events up to the earlier of the window end and
 * now. Foreground intervals built from those events go with a package classifier, the window, the
 * active periods and a zone-offset function into hourlyBuckets. Each bucket is then flattened into
 * a map of numbers and strings.
 */
package org.soltetia.nativeusage

import android.Manifest
import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.os.UserManager
import android.provider.Settings

import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.util.TimeZone

import kotlin.math.max
import kotlin.math.min

/**
 * Queries bounded Android UsageEvents and returns already-prorated hourly buckets.
 * Raw package names and per-app usage never cross into JavaScript.
 */
@SuppressLint("NewApi")
class SoltetiaNativeUsageModule : Module() {

    /**
     * Resolved on every access rather than cached, so a lost React context fails the current call
     * with ReactContextLost.
     */
    private val context: Context
        get() = appContext.reactContext ?: throw Exceptions.ReactContextLost()

    override fun definition() = ModuleDefinition {
        Name("SoltetiaNativeUsage")

        AsyncFunction("getAuthorizationStatus") { authorizationStatus() }

        // startActivity returns before the user acts in Settings, so the status returned here is
        // normally the one in force before the screen opened.
        AsyncFunction("requestAuthorization") {
            openUsageAccessSettings()
            authorizationStatus()
        }

        // JavaScript numbers arrive as Doubles and are truncated to Long milliseconds. zip pairs
        // starts with ends by index and drops any surplus, so three starts and two ends yield two
        // periods.
        AsyncFunction("getWorkPeriodSummary") { startMs: Double, endMs: Double, activeStarts: List<Double>, activeEnds: List<Double> ->
            workPeriodSummary(
                startMs.toLong(),
                endMs.toLong(),
                activeStarts.zip(activeEnds) { start, end -> longArrayOf(start.toLong(), end.toLong()) },
            )
        }

        AsyncFunction("setAllowanceThreshold") { _: Map<String, Any?> ->
            // No-op on Android.
            Unit
        }
    }

    private fun authorizationStatus(): String {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                appOps.unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(),
                    context.packageName,
                )
            } else {
                @Suppress("DEPRECATION")
                appOps.checkOpNoThrow(
                    AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(),
                    context.packageName,
                )
            }

        // MODE_DEFAULT defers to the ordinary permission grant, so that case checks
        // PACKAGE_USAGE_STATS directly. Any mode other than MODE_ALLOWED, such as MODE_IGNORED,
        // counts as denied.
        val approved =
            if (mode == AppOpsManager.MODE_DEFAULT) {
                context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) ==
                    PackageManager.PERMISSION_GRANTED
            } else {
                mode == AppOpsManager.MODE_ALLOWED
            }

        return if (approved) "authorized" else "denied"
    }

    private fun openUsageAccessSettings() {
        val activity = appContext.currentActivity
        // Fall back to the global Usage Access list if the app-scoped screen is missing.
        val intents = listOf(
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS, Uri.parse("package:${context.packageName}")),
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
        )

        for (intent in intents) {
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                // Returns after the first intent that launches. If both throw
                // ActivityNotFoundException, the function ends without opening anything and
                // without reporting an error.
                return (activity ?: context).startActivity(intent)
            } catch (_: ActivityNotFoundException) {
            }
        }
    }

    private fun workPeriodSummary(
        startMs: Long,
        endMs: Long,
        activePeriods: List<LongArray>,
    ): Map<String, Any?> {
        if (authorizationStatus() != "authorized") {
            return unavailable("Usage access is off for SolteTia in Android Settings.")
        }

        val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
        if (!userManager.isUserUnlocked) {
            return unavailable("Usage history is unavailable until this phone is unlocked after a restart.")
        }

        val usage =
            context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        // Clamping to now keeps the event read from reaching into the future part of the window.
        val queryEnd = min(endMs, now)
        // Looks back from startMs to find retained history. The upper bound max(queryEnd, startMs)
        // keeps the range from being inverted when the whole window lies in the future.
        val stats =
            usage.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                startMs - RETENTION_PROBE_MS,
                max(queryEnd, startMs),
            )
        // Earliest firstTimeStamp among the returned daily stats, or null when none came back.
        val retainedFrom = stats.minOfOrNull { it.firstTimeStamp }
        // Events are read only if part of the window is already past. Starting LOOKBACK_MS early
        // lets a session resumed before the window be seen, so a window starting at 09:00 reads
        // from 03:00.
        val events =
            if (queryEnd > startMs) {
                readEvents(usage, startMs - LOOKBACK_MS, queryEnd)
            } else {
                emptyList()
            }

        // The lambda returns the zone's UTC offset in milliseconds for each instant, so instants
        // on either side of a daylight-saving change get different offsets.
        val zone = TimeZone.getDefault()
        val buckets =
            hourlyBuckets(
                foregroundIntervals(events, queryEnd),
                classifier(),
                startMs,
                endMs,
                now,
                retainedFrom,
                activePeriods,
            ) { zone.getOffset(it) }

        return mapOf(
            "status" to "ok",
            "source" to "android-usage-stats",
            "retainedFromMs" to retainedFrom?.toDouble(),
            "buckets" to buckets.map(::bucketMap),
        )
    }

    private fun readEvents(
        usage: UsageStatsManager,
        fromMs: Long,
        toMs: Long,
    ): List<ActivityEvent> {
        // A null event stream is treated the same as an empty one.
        val source = usage.queryEvents(fromMs, toMs) ?: return emptyList()
        // One Event instance is refilled on each iteration, so its fields are copied into a new
        // ActivityEvent before the next getNextEvent call.
        val event = UsageEvents.Event()
        val result = ArrayList<ActivityEvent>()

        while (source.hasNextEvent()) {
            source.getNextEvent(event)
            // Shutdown and startup fold into the same signal as the screen going non-interactive.
            // Every other event type yields null and is skipped by continue.
            val signal =
                when (event.eventType) {
                    UsageEvents.Event.ACTIVITY_RESUMED -> ForegroundSignal.RESUMED
                    UsageEvents.Event.ACTIVITY_PAUSED -> ForegroundSignal.PAUSED
                    UsageEvents.Event.SCREEN_NON_INTERACTIVE,
                    UsageEvents.Event.DEVICE_SHUTDOWN,
                    UsageEvents.Event.DEVICE_STARTUP,
                    -> ForegroundSignal.SCREEN_OFF
                    else -> null
                } ?: continue

            result.add(
                ActivityEvent(
                    timeMs = event.timeStamp,
                    signal = signal,
                    packageName = event.packageName.orEmpty(),
                    className = event.className.orEmpty(),
                ),
            )
        }

        return result
    }

    /**
     * Built once per summary, so the home launcher is resolved once and the returned lambda is
     * reused for every package.
     */
    private fun classifier(): (String) -> UsageCategory {
        val packages = context.packageManager
        val home =
            packages.resolveActivity(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                PackageManager.MATCH_DEFAULT_ONLY,
            )
        // setOfNotNull drops the launcher when no home activity resolves. The app itself, the
        // launcher and system UI are always EXCLUDED.
        val protectedPackages = setOfNotNull(context.packageName, home?.activityInfo?.packageName, SYSTEM_UI)

        return { packageName ->
            when {
                packageName in protectedPackages -> UsageCategory.EXCLUDED
                else -> categoryOf(packages, packageName)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun categoryOf(
        packages: PackageManager,
        packageName: String,
    ): UsageCategory {
        // ApplicationInfo.category is read only from API 26 on. Below that, every package not
        // excluded is UNKNOWN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return UsageCategory.UNKNOWN

        return try {
            // Categories not listed below, including CATEGORY_UNDEFINED, fall through to UNKNOWN.
            when (packages.getApplicationInfo(packageName, 0).category) {
                ApplicationInfo.CATEGORY_GAME -> UsageCategory.GAMES
                ApplicationInfo.CATEGORY_VIDEO,
                ApplicationInfo.CATEGORY_AUDIO,
                ApplicationInfo.CATEGORY_IMAGE,
                -> UsageCategory.ENTERTAINMENT
                ApplicationInfo.CATEGORY_SOCIAL -> UsageCategory.SOCIAL
                ApplicationInfo.CATEGORY_NEWS,
                ApplicationInfo.CATEGORY_MAPS,
                ApplicationInfo.CATEGORY_PRODUCTIVITY,
                ApplicationInfo.CATEGORY_ACCESSIBILITY,
                -> UsageCategory.OTHER
                else -> UsageCategory.UNKNOWN
            }
        } catch (_: PackageManager.NameNotFoundException) {
            // A package that is no longer installed is classified UNKNOWN instead of failing the
            // whole summary.
            UsageCategory.UNKNOWN
        }
    }

    /**
     * Longs become Doubles because JavaScript numbers are doubles, while minute values are
     * truncated with toInt. Unavailable buckets carry only their bounds.
     */
    private fun bucketMap(bucket: HourBucket): Map<String, Any?> =
        when (bucket) {
            is HourBucket.Unavailable ->
                mapOf(
                    "status" to "unavailable",
                    "startMs" to bucket.startMs.toDouble(),
                    "endMs" to bucket.endMs.toDouble(),
                )
            is HourBucket.Measured ->
                mapOf(
                    "status" to "ok",
                    "startMs" to bucket.startMs.toDouble(),
                    "endMs" to bucket.endMs.toDouble(),
                    "minutesByCategory" to
                        REPORTED_CATEGORIES.associate {
                            // The !! requires every entry in REPORTED_CATEGORIES to have a
                            // non-null key, or building the map throws.
                            it.key!! to bucket.minutes(it).toInt()
                        },
                    "unknownMinutes" to bucket.minutes(UsageCategory.UNKNOWN).toInt(),
                    "totalMinutes" to bucket.totalMinutes.toInt(),
                    "measuredMinutes" to bucket.measuredMinutes.toInt(),
                    "coverage" to bucket.coverage.key,
                )
        }

    /**
     * Carries a user-facing reason and no buckets, unlike the per-hour unavailable entries.
     */
    private fun unavailable(reason: String): Map<String, Any?> =
        mapOf("status" to "unavailable", "reason" to reason)

    private companion object {
        const val SYSTEM_UI = "com.android.systemui"

        // How far back to probe for the oldest retained usage stats.
        const val RETENTION_PROBE_MS = 30L * 24L * HOUR_MS

        // Pre-window lookback used to seed sessions already in the foreground.
        const val LOOKBACK_MS = 6L * HOUR_MS
    }
}
