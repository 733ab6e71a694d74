/*
 * Each test gets its own local HTTP server, whose handler logs every request's path and query and
 * answers with no body, 500 when the path is in failing and 200 otherwise. The tracker queues each
 * event with its params, and the callback queues "success <path>" or "fail <code>". Tests send
 * models built from server paths, then read outcomes back in order through next(), events and
 * callbacks, each wait ending after five seconds, so a missing outcome shows up as null or a
 * failed !!.
 */
package com.pririrex.monitor

import android.text.format.DateUtils
import org.robolectric.RuntimeEnvironment
import com.pririrex.monitor.model.MonitorUserState
import com.pririrex.monitor.model.TanxMonitorModel
import com.pririrex.monitor.model.TanxMonitorSingleUrlModel
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The manager is a process-wide object that starts once, so the test that starts it, with a cache
 * file already there, runs first; the others publish their config through the config center.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class TanxMonitorManagerTest {
    private val requests = LinkedBlockingQueue<String>()
    private val failing = ConcurrentHashMap.newKeySet<String>()
    /**
     * Port 0 takes a free port; url() and the callback read the bound one back from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestURI.toString())
            // failing matches the path alone, so "/down" fails with any query, while requests
            // keeps path and query, such as "/EXPOSE?ts=42"; length -1 sends no body.
            exchange.sendResponseHeaders(if (exchange.requestURI.path in failing) 500 else 200, -1)
            exchange.close()
        }
        start()
    }
    private val events = LinkedBlockingQueue<Pair<String, Map<String, String>>>()
    private val tracker = object : com.pririrex.monitor.tanxc_do.tanxc_if {
        override fun onEvent(name: String, params: Map<String, String>) {
            events.add(name to params)
        }
    }
    private val callbacks = LinkedBlockingQueue<String>()
    private val callback = object : com.pririrex.monitor.tanxc_do.tanxc_do {
        override fun onSuccess(model: TanxMonitorSingleUrlModel) {
            callbacks.add("success ${model.originUrl.substringAfter(server.address.port.toString())}")
        }

        override fun onFail(model: TanxMonitorModel, code: Int, message: String?) {
            callbacks.add("fail $code")
        }
    }

    /**
     * Stops with no delay, so each test's server is gone before the next test makes its own.
     */
    @After
    fun stopServer() = server.stop(0)

    @Test
    fun a_startRestoresTheCacheDropsOldAndUsedUpRecordsAndRetriesTheRest() {
        val now = System.currentTimeMillis()
        // One record two days old, one with no retries left and one to keep; the first two must
        // never be requested.
        val records = listOf(
            TanxMonitorSingleUrlModel(url("/expired")).apply { retryTimes = 3; currentDateMills = now - 2 * DateUtils.DAY_IN_MILLIS },
            TanxMonitorSingleUrlModel(url("/usedup")).apply { retryTimes = 0; currentDateMills = now },
            TanxMonitorSingleUrlModel(url("/cached")).apply { retryTimes = 3; currentDateMills = now })
        // Written before start, since that is when the manager restores it.
        val cache = File(RuntimeEnvironment.getApplication().filesDir, "tanx_monitor_retry_cache")
        cache.writeText(Json.encodeToString(ListSerializer(TanxMonitorSingleUrlModel.serializer()), records))

        TanxMonitorManager.start(config(retry = true))
        TanxMonitorManager.expose(model("/ok1"))
        // The exposed url goes out before any restored record is retried.
        assertEquals("/ok1", next())
        // After the first success the queue, less the expired record, is written back. The file is
        // written twice and each write empties it first, so the test keeps the read that it checks.
        var text = ""
        // Up to 100 reads, 50 ms apart, about five seconds.
        for (i in 0 until 100) {
            text = cache.readText()
            if ("/cached" in text && "/expired" !in text) break
            Thread.sleep(50)
        }
        assertTrue(text, "/cached" in text && "/expired" !in text)
        // Both are the very next request, so no record is retried ahead of a fresh exposure.
        for (path in listOf("/ok2", "/ok3")) {
            TanxMonitorManager.expose(model(path))
            assertEquals(path, next())
        }
        // Each success takes one record off the queue: two are dropped, the third is sent again.
        assertEquals("/cached", next())
        // Its success is the fourth that the tracker hears.
        repeat(4) { while (events.poll(5, TimeUnit.SECONDS)!!.first != "tanx_monitor_success") {} }
    }

    @Test
    fun b_failedUrlsAreQueuedWrittenToTheCacheAndSentAgainAfterTheNextSuccess() {
        // Retry on, so failed urls are queued and not only reported.
        useConfig(retry = true)
        val paths = listOf("/f1", "/f2", "/f3", "/f4", "/f5")
        // All five answer 500.
        failing.addAll(paths)
        TanxMonitorManager.expose(model(*paths.toTypedArray()))
        // The five urls of one model are requested in list order.
        assertEquals(paths, List(5) { next() })
        // The fifth record queued has the queue written to the cache file.
        val cache = File(RuntimeEnvironment.getApplication().filesDir, "tanx_monitor_retry_cache")
        // Waits up to two seconds, in 20 ms steps, for the file to exist and hold the last
        // failure.
        for (i in 0 until 100) if (!cache.exists() || !cache.readText().contains("/f5")) Thread.sleep(20)
        assertTrue(cache.readText().contains("/f5"))

        // From here every path answers 200, so the queued retries can succeed.
        failing.clear()
        TanxMonitorManager.expose(model("/ok"))
        // The new url goes first, then the five queued ones in the order they failed.
        assertEquals(listOf("/ok") + paths, List(6) { next() })
        // Eleven callbacks: five fails with the server's 500, the success of /ok, then each
        // retried url's success.
        assertEquals(List(5) { "fail 500" } + "success /ok" + paths.map { "success $it" },
            List(11) { callbacks.poll(5, TimeUnit.SECONDS) })
    }

    @Test
    fun c_exposeClickAndInteractSendEachUrlWithItsMacrosAndReportIt() {
        // Retry off, so the failing /down is only reported.
        useConfig(retry = false)
        failing.add("/down")
        // All three entry points must behave the same; the type each one sets is checked through
        // monitorType.
        val sends = listOf<(TanxMonitorModel) -> Unit>(TanxMonitorManager::expose, TanxMonitorManager::click,
            TanxMonitorManager::interact)
        for ((send, type) in sends.zip(listOf("EXPOSE", "CLICK", "INTERACT"))) {
            // The first url carries the __TS__ macro; /down has none and is sent as is.
            send(model("/$type?ts=__TS__", "/down").apply {
                macroArgs = mapOf("__TS__" to "42")
                utArgs["page"] = "home"
                utMonitorType = "ut_$type"
            })
            // The request carries the replaced value, 42.
            assertEquals("/$type?ts=42", next())
            assertEquals("/down", next())
            // Five events per model: start, then a request and an outcome for each url in order.
            val heard = List(5) { events.poll(5, TimeUnit.SECONDS)!! }
            assertEquals(listOf("tanx_monitor_start", "tanx_monitor_request", "tanx_monitor_success",
                "tanx_monitor_request", "tanx_monitor_fail"), heard.map { it.first })
            // Start params: nameSpace and pid from the model, page from utArgs, monitorType as the
            // enum name and utMonitorType as set.
            assertEquals(mapOf("nameSpace" to "ns", "pid" to "pid", "page" to "home", "monitorType" to type,
                "utMonitorType" to "ut_$type"), heard[0].second)
            // The fail event's code is the HTTP status.
            assertEquals("500", heard[4].second["code"])
            // The callback's originUrl still holds the macro, so success names the url before
            // replacement.
            assertEquals("success /$type?ts=__TS__", callbacks.poll(5, TimeUnit.SECONDS))
            assertEquals("fail 500", callbacks.poll(5, TimeUnit.SECONDS))
        }
    }

    @Test
    fun d_aPublishedConfigReplacesTheRunningOne() {
        useConfig(retry = false)
        val other = LinkedBlockingQueue<String>()
        // Published without calling start; the running manager must still switch to this tracker.
        com.pririrex.monitor.tanxc_if.tanxc_do.publish(MonitorUserState(object : com.pririrex.monitor.tanxc_do.tanxc_if {
            override fun onEvent(name: String, params: Map<String, String>) {
                other.add(name)
            }
        }))
        TanxMonitorManager.click(model("/d"))
        assertEquals("/d", next())
        assertEquals(listOf("tanx_monitor_start", "tanx_monitor_request", "tanx_monitor_success"),
            List(3) { other.poll(5, TimeUnit.SECONDS) })
        // The tracker set by useConfig heard nothing after the switch.
        assertEquals(0, events.size)
    }

    @Test
    fun e_duplicatesEmptyUrlsAndUrlsWithoutAHostAreReportedAndNotSent() {
        useConfig(retry = false)
        // With the duplicate filter on, the second /dup is reported as a duplicate and not
        // requested.
        TanxMonitorManager.expose(model("/dup").apply { duplicateFilterEnable = true })
        TanxMonitorManager.expose(model("/dup").apply { duplicateFilterEnable = true })
        // An empty url list is an error for the whole model: one error event, no start and no
        // callback.
        TanxMonitorManager.expose(TanxMonitorModel(emptyList(), "ns", "pid"))
        // An empty string and a url with no host are each dropped: a drop event and a "fail 9004"
        // callback apiece, 9004 being the errorCode this default config carries.
        TanxMonitorManager.expose(TanxMonitorModel(listOf("", "no-host"), "ns", "pid").apply { callback = this@TanxMonitorManagerTest.callback })
        // A normal url after the rejects is still sent.
        TanxMonitorManager.expose(model("/after"))
        assertEquals("/dup", next())
        assertEquals("/after", next())
        // Twelve events: three for /dup, two for its duplicate, one for the empty model, three for
        // the drop model and three for /after.
        val heard = List(12) { events.poll(5, TimeUnit.SECONDS)!!.first }
        assertEquals(listOf("tanx_monitor_start", "tanx_monitor_request", "tanx_monitor_success",
            "tanx_monitor_start", "tanx_monitor_duplicate", "tanx_monitor_error", "tanx_monitor_start",
            "tanx_monitor_drop", "tanx_monitor_drop", "tanx_monitor_start", "tanx_monitor_request",
            "tanx_monitor_success"), heard)
        assertEquals(listOf("success /dup", "fail 9004", "fail 9004", "success /after"), List(4) { callbacks.poll(5, TimeUnit.SECONDS) })
    }

    @Test
    fun f_aUrlThatKeepsFailingIsRetriedUntilItsCountIsUsedUpThenDropped() {
        useConfig(retry = true)
        failing.add("/always")
        // The first attempt fails, so heard opens with "fail 500".
        TanxMonitorManager.expose(model("/always"))
        val heard = mutableListOf(callbacks.poll(5, TimeUnit.SECONDS))
        // Each success retries it once, and the config allows three retries.
        for (i in 1..4) {
            TanxMonitorManager.expose(model("/s$i"))
            // For i up to 3, the success plus the retried /always failing again; for i = 4, only
            // the success.
            heard += List(if (i <= 3) 2 else 1) { callbacks.poll(5, TimeUnit.SECONDS) }
        }
        // Eight callbacks: one fail, three success-and-fail pairs, then "success /s4".
        assertEquals(listOf("fail 500") + (1..3).flatMap { listOf("success /s$it", "fail 500") } + "success /s4", heard)
        // The fourth success finds its count used up and drops it, so it is not sent again.
        assertEquals(null, callbacks.poll(1, TimeUnit.SECONDS))
    }

    /**
     * An absolute url on this test's server.
     */
    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    /**
     * Every model reports to the shared callback.
     */
    private fun model(vararg paths: String) =
        TanxMonitorModel(paths.map(::url), "ns", "pid").apply { callback = this@TanxMonitorManagerTest.callback }

    /**
     * Only enableRetry is set; errorCode and the retry count keep their defaults.
     */
    private fun config(retry: Boolean) = MonitorUserState(tracker).apply { enableRetry = retry }

    private fun useConfig(retry: Boolean) {
        val config = config(retry)
        // Both calls, so the config applies whether or not this test is the one that starts the
        // manager.
        TanxMonitorManager.start(config)
        com.pririrex.monitor.tanxc_if.tanxc_do.publish(config)
    }

    /**
     * Null after five seconds with no request.
     */
    private fun next() = requests.poll(5, TimeUnit.SECONDS)
}
