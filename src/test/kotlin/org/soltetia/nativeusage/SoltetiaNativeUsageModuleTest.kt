/*
 * Calls SoltetiaNativeUsageModule through the same function map the host uses, with Robolectric
 * shadows standing in for app ops, permissions, the user manager, the package manager and usage
 * stats. The tests cover the module name and its set of functions, how the authorization status
 * follows the app-op mode, which settings screen is opened, when a summary is unavailable, and how
 * foreground minutes are split by category. JUnit builds a new instance for each test, so each
 * test has its own module and AppContext.
 */
package org.soltetia.nativeusage

import android.Manifest
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Process
import android.os.UserManager
import android.provider.Settings

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.Exceptions

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SoltetiaNativeUsageModuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val appContext = AppContext(app)
    private val definition = SoltetiaNativeUsageModule().also { it.appContext = appContext }.definition()

    /**
     * The vararg becomes the argument list, and getValue throws on a function name the module
     * lacks.
     */
    private fun call(name: String, vararg args: Any?) = definition.functions.getValue(name)(args.toList())

    /**
     * Sets the usage-stats app op for this app's uid and package only.
     */
    private fun setMode(mode: Int) =
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)

    /**
     * Passes a single active period equal to the whole window; the map cast is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    private fun summary(startMs: Long, endMs: Long) =
        call("getWorkPeriodSummary", startMs.toDouble(), endMs.toDouble(), listOf(startMs.toDouble()), listOf(endMs.toDouble()))
            as Map<String, Any?>

    @Test
    fun hostLoadsModuleByNameAndCallFailsOnceReactContextIsLost() {
        assertEquals("SoltetiaNativeUsage", definition.name)
        assertEquals(
            setOf("getAuthorizationStatus", "requestAuthorization", "getWorkPeriodSummary", "setAllowanceThreshold"),
            definition.functions.keys,
        )

        // Clearing reactContext acts out the host losing the React context; the next call must
        // throw ReactContextLost.
        appContext.reactContext = null
        assertThrows(Exceptions.ReactContextLost::class.java) { call("getAuthorizationStatus") }
    }

    @Test
    fun authorizationStatusFollowsAppOpsModeThenPermission() {
        // With no mode set the status is authorized. IGNORED denies outright, while DEFAULT denies
        // only until PACKAGE_USAGE_STATS is granted, so under DEFAULT the permission decides.
        assertEquals("authorized", call("getAuthorizationStatus"))
        setMode(AppOpsManager.MODE_IGNORED)
        assertEquals("denied", call("getAuthorizationStatus"))
        setMode(AppOpsManager.MODE_DEFAULT)
        assertEquals("denied", call("getAuthorizationStatus"))
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS)
        assertEquals("authorized", call("getAuthorizationStatus"))
    }

    @Test
    fun requestAuthorizationOpensThisAppsUsageAccessScreen() {
        setMode(AppOpsManager.MODE_IGNORED)

        // The returned status is still denied because opening the screen does not change the mode.
        assertEquals("denied", call("requestAuthorization"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, intent.action)
        // package:<own package> points the screen at this app's own entry.
        assertEquals("package:${app.packageName}", intent.dataString)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun requestAuthorizationFallsBackToGlobalList() {
        // With checkActivities on, starting an activity fails unless some activity resolves it.
        // Only the plain action is registered, so the intent for this package cannot start and the
        // global list is opened without data.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "settings"; name = "UsageAccess" } },
        )

        call("requestAuthorization")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, intent.action)
        assertNull(intent.data)
    }

    @Test
    fun summaryIsUnavailableWithoutAccessOrBeforeUnlock() {
        val now = System.currentTimeMillis()
        setMode(AppOpsManager.MODE_IGNORED)
        val off = summary(now - HOUR_MS, now)
        assertEquals("unavailable", off["status"])
        assertTrue((off["reason"] as String).contains("Usage access is off"))

        // Access is set back to allowed, so the locked user is the only reason left.
        setMode(AppOpsManager.MODE_ALLOWED)
        shadowOf(app.getSystemService(UserManager::class.java)).setUserUnlocked(false)
        val locked = summary(now - HOUR_MS, now)
        assertEquals("unavailable", locked["status"])
        assertTrue((locked["reason"] as String).contains("unlocked"))
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun summaryBucketsMinutesByCategory() {
        // Whole minutes from a whole hour, so no bucket truncates a fraction of a minute.
        val startMs = System.currentTimeMillis() / HOUR_MS * HOUR_MS - 3 * HOUR_MS
        val at = { minutes: Int -> startMs + minutes * MINUTE_MS }
        // Expected split: chat 10 to 40 gives 30 social minutes, and game 60 to 80 gives 20 games
        // minutes. Uninstalled 90 to 95 gives the 5 unknown minutes. The launcher, this app and
        // systemui add nothing, so the total is 55.
        Phone(app).apply {
            retainHistoryFrom(startMs - 24 * HOUR_MS)
            setLauncher("launcher")
            install("chat", ApplicationInfo.CATEGORY_SOCIAL)
            install("game", ApplicationInfo.CATEGORY_GAME)
            use("chat", at(10), at(40))
            use("game", at(60), at(80))
            use("launcher", at(80), at(90))
            use("uninstalled", at(90), at(95))
            use(app.packageName, at(95), at(100))
            use("com.android.systemui", at(100), at(105))
        }

        // The window starts three hours before the current hour begins and runs four hours, so it
        // ends after now; the last bucket is expected to be partial.
        val summary = summary(startMs, startMs + 4 * HOUR_MS)

        assertEquals("ok", summary["status"])
        assertEquals("android-usage-stats", summary["source"])
        val buckets = summary["buckets"] as List<Map<String, Any?>>
        // Per-bucket minute values arrive as Int, so they are summed as Int.
        val total = { key: String -> buckets.sumOf { it[key] as Int } }
        assertEquals(
            mapOf("social" to 30, "games" to 20, "entertainment" to 0, "other" to 0),
            REPORTED_CATEGORIES.associate { category ->
                category.key to buckets.sumOf { (it["minutesByCategory"] as Map<String, Int>).getValue(category.key!!) }
            },
        )
        assertEquals(5, total("unknownMinutes"))
        assertEquals(55, total("totalMinutes"))
        assertEquals("partial", buckets.last()["coverage"])
    }

    @Test
    fun setAllowanceThresholdTakesTheCall() {
        // Only checks that the call completes and returns Unit for this map.
        assertEquals(Unit, call("setAllowanceThreshold", mapOf("minutes" to 30.0)))
    }
}
