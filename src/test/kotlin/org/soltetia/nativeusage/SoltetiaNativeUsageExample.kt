/*
 * Sets up a phone with three categorized apps, a launcher and four spans of use inside the last
 * three hours. It then attaches the module to an AppContext, reads its definition and calls each
 * function once through the function map, printing each result. It runs under the JUnit runner
 * only so that Robolectric provides Android, and it checks nothing.
 */
package org.soltetia.nativeusage

import android.content.pm.ApplicationInfo

import expo.modules.kotlin.AppContext

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start: does the Expo host's part under Robolectric, with a few hours of use on the phone,
 * and prints each function's answer. Not a test; README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner::class)
class SoltetiaNativeUsageExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val now = System.currentTimeMillis()
        // For example, ago(170) is now minus 170 minutes, in milliseconds.
        val ago = { minutes: Int -> now - minutes * MINUTE_MS }
        Phone(app).apply {
            retainHistoryFrom(now - 48 * HOUR_MS)
            setLauncher("com.example.launcher")
            install("com.example.chat", ApplicationInfo.CATEGORY_SOCIAL)
            install("com.example.puzzle", ApplicationInfo.CATEGORY_GAME)
            install("com.example.video", ApplicationInfo.CATEGORY_VIDEO)
            use("com.example.chat", ago(170), ago(125))
            use("com.example.launcher", ago(125), ago(120))
            use("com.example.puzzle", ago(100), ago(55))
            use("com.example.video", ago(40), ago(5))
        }

        val module = SoltetiaNativeUsageModule()
        // appContext has to be set before definition() is read, in the same order the host uses.
        module.appContext = AppContext(app)
        val definition = module.definition()
        val call = { name: String, args: List<Any?> ->
            println("$name -> ${definition.functions.getValue(name)(args)}")
        }

        println("module: ${definition.name}")
        call("getAuthorizationStatus", emptyList())
        call("requestAuthorization", emptyList())
        // JavaScript numbers arrive as Double, so the window and each active period are passed as
        // Double. The two lists hold the start and end times of the active periods; here there is
        // one period covering the whole three-hour window.
        call(
            "getWorkPeriodSummary",
            listOf(ago(180).toDouble(), now.toDouble(), listOf(ago(180).toDouble()), listOf(now.toDouble())),
        )
        // The threshold arrives as a map, the shape a JavaScript object takes on this side.
        call("setAllowanceThreshold", listOf(mapOf("dailyMinutes" to 120.0)))
    }
}
