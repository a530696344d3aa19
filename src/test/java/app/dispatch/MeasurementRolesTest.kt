/*
 * Robolectric tests of DispatchWrapper's measurement roles: storing screen URIs, expiry checks,
 * event sending, log channel choice and consent decoding. They read the measurement.prefs file and
 * Measurement-tagged logs directly.
 */
package app.dispatch

import android.os.Bundle
import android.os.HandlerThread
import android.os.Looper
import android.util.Log
import measurement.ClientLogger
import measurement.ConsentState
import measurement.LogBridge
import measurement.MeasurementRuntime
import measurement.ServiceProxy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MeasurementRolesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val runtime = MeasurementRuntime(context, Looper.getMainLooper())
    private val prefs = context.getSharedPreferences("measurement.prefs", 0)
    private val params = Bundle().apply { putString("k", "v") }

    /**
     * Keeps every tag starting with Measurement, including monitor and service.
     */
    private fun logs() = ShadowLog.getLogs().filter { it.tag.startsWith("Measurement") }.map { "${it.type} ${it.tag} ${it.msg}" }

    @Test
    fun currentScreenStoresItsUriThenTime() {
        val screen = Bundle().apply {
            putString("a", "1")
            putString("b", "2")
        }
        DispatchWrapper(8, runtime).setCurrentScreen("home", Bundle())
        DispatchWrapper(8, MeasurementRuntime(context, Looper.getMainLooper(), restricted = true)).setCurrentScreen("home", screen)
        assertTrue(prefs.all.isEmpty())

        val before = System.currentTimeMillis()
        DispatchWrapper(8, runtime).setCurrentScreen("home", screen)
        // The URI joins the screen name and bundle entries as a query: home?a=1&b=2.
        assertEquals("home?a=1&b=2", prefs.getString("pending_uri", null))
        assertTrue(prefs.getLong("pending_uri_time", 0) in before..System.currentTimeMillis())

        val worker = HandlerThread("measurement").apply { start() }
        val elsewhere = MeasurementRuntime(context, worker.looper)
        assertThrows(IllegalStateException::class.java) { DispatchWrapper(8, elsewhere).setCurrentScreen("home", screen) }
        worker.quit()
    }

    @Test
    fun pendingUriExpiresAfterTheConfiguredInterval() {
        val shortLived = DispatchWrapper(8, MeasurementRuntime(context, Looper.getMainLooper(), overrides = mapOf("pending_uri_expiry" to 3000L)))
        val longLived = DispatchWrapper(8, runtime)
        // An unset time reads 0, so no timestamp is seen and no interval has elapsed.
        assertFalse(shortLived.hasRecordedTimestamp())
        assertFalse(shortLived.isIntervalElapsed())
        // Both runtimes use the same prefs file, so this write is seen through shortLived too.
        runtime.prefs.pendingUriTime.write(System.currentTimeMillis() - 5000)
        assertTrue(shortLived.hasRecordedTimestamp())
        // 5000 ms ago exceeds the 3000 ms override but not the default 3,600,000 ms.
        assertTrue(shortLived.isIntervalElapsed())
        assertFalse(longLived.isIntervalElapsed())
    }

    @Test
    fun sendEventLogsOnTheClientOrPostsToTheService() {
        val client = DispatchWrapper(17, ClientLogger(runtime))
        // A null app id logs at once with origin auto and name _err, not the name given.
        client.sendEvent(null, "ignored", params)
        assertThrows(IllegalStateException::class.java) { client.sendEvent("app", "ignored", params) }
        val service = DispatchWrapper(16, ServiceProxy(runtime))
        service.sendEvent("app", "purchase", params)
        // An empty app id is logged as an error immediately instead of being posted.
        service.sendEvent("", "lost", params)
        val clientLine = "${Log.INFO} Measurement Logging event: auto, _err, $params"
        val errorLine = "${Log.ERROR} Measurement AppId not known when logging event: lost"
        assertEquals(listOf(clientLine, errorLine), logs())
        // The purchase event was posted to the main looper and logs only once it is idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(clientLine, errorLine, "${Log.INFO} Measurement Logging event: app, purchase, $params"), logs())
    }

    @Test
    fun logEventPicksTheChannelByPriorityAndFlags() {
        val bridge = DispatchWrapper(3, LogBridge(runtime))
        // Priorities 2, 5 and 3 map to error (6), warn (5) and info (4). The first flag picks the
        // monitor tag; with it off, the second flag picks the main tag and neither picks service.
        // Info with both flags off still uses the main tag.
        bridge.logEvent(2, "e", emptyList<Any>(), true, true)
        bridge.logEvent(2, "e", listOf(1), false, false)
        bridge.logEvent(2, "e", listOf(1, 2), false, true)
        bridge.logEvent(5, "w", listOf(1, 2, 3), true, false)
        // Four args are dropped: the expected line is just w.
        bridge.logEvent(5, "w", listOf(1, 2, 3, 4), false, false)
        bridge.logEvent(5, "w", emptyList<Any>(), false, true)
        bridge.logEvent(3, "i", emptyList<Any>(), false, false)
        assertEquals(
            listOf("6 Measurement.Monitor e", "6 Measurement.Service e: 1", "6 Measurement e: 1, 2", "5 Measurement.Monitor w: 1, 2, 3",
                "5 Measurement.Service w", "5 Measurement w", "4 Measurement i"),
            logs()
        )
    }

    @Test
    fun levelNamesDecodeOneCharacter() {
        // Only the characters 1 and 0 decode to a set level; empty and two-character names give
        // UNINITIALIZED.
        assertEquals(
            listOf(ConsentState.GRANTED, ConsentState.DENIED, ConsentState.UNINITIALIZED, ConsentState.UNINITIALIZED),
            listOf("1", "0", "", "11").map { DispatchWrapper.fromLevelName(it).target }
        )
    }
}
