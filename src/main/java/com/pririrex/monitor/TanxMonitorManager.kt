/*
 * Sends tracking requests for monitor models and retries failed ones, keeping an optional offline
 * copy of the retry queue. expose, click and interact set the monitor type and post the model to
 * workerThread. There it is split into one record per URL, and each record goes through
 * sendRecord: hashing, host check, duplicate filter, request, then either sentUrls or the retry
 * queue. sentUrls, pendingUrls, retryQueue and currentRetry are shared by all of these steps.
 * start must run first, because config is lateinit and start sets up the threads and loads the
 * cached queue.
 */
package com.pririrex.monitor

import android.text.format.DateUtils
import com.pririrex.monitor.model.MonitorUserState
import com.pririrex.monitor.model.TanxMonitorType
import com.pririrex.monitor.model.TanxMonitorSingleUrlModel as tanxc_for
import com.pririrex.monitor.model.TanxMonitorModel as tanxc_if
import com.pririrex.monitor.tanxc_if.tanxc_byte
import com.pririrex.monitor.tanxc_if.tanxc_case
import com.pririrex.monitor.tanxc_if.tanxc_char
import com.pririrex.monitor.tanxc_if.tanxc_else
import com.pririrex.monitor.tanxc_if.tanxc_goto
import com.pririrex.monitor.tanxc_if.tanxc_new
import com.pririrex.monitor.thread.ContainerType
import com.pririrex.monitor.thread.tanxc_do

import java.net.HttpURLConnection
import kotlin.collections.ArrayDeque

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * 监控管理器：发送、去重、重试、离线缓存。
 */
object TanxMonitorManager {
    /**
     * Work is posted to workerThread, which start configures as a KSerial container named
     * "AdMonitorManager".
     */
    private val workerThread = tanxc_do().tanxc_do()
    private val mainThread = tanxc_do().tanxc_do()

    /**
     * Keyed by urlHash, and it holds records whose request returned HTTP 200; isDuplicate consults
     * it.
     */
    private val sentUrls = LinkedHashMap<String, tanxc_for>()
    /**
     * A record sits here from just before its request until the result returns.
     */
    private val pendingUrls = LinkedHashMap<String, tanxc_for>()
    /**
     * Failed records in FIFO order, filled by addToQueue and readCache, taken from the front by
     * retryNext and written out whole by saveRetryCache.
     */
    private val retryQueue = ArrayDeque<tanxc_for>()

    private var initialized = false
    private var currentRetry: tanxc_for? = null
    /**
     * Queue size at the last size-triggered save: from 0, a save happens at size 5, then
     * lastQueueSize becomes 5 and the next save waits for size 10.
     */
    private var lastQueueSize = 0

    /**
     * Reading this before start throws UninitializedPropertyAccessException.
     */
    lateinit var config: MonitorUserState
        private set

    /**
     * The threads are configured and config is assigned before loadFromFile, because that method
     * reads enableOffline and posts to workerThread; repeat calls return at once.
     */
    fun start(config: MonitorUserState) {
        if (initialized) return

        workerThread.tanxc_do("AdMonitorManager", ContainerType.KSerial, 2)
        mainThread.tanxc_do("AdMonitorManagerMain", ContainerType.KMain, 1)

        this.config = config
        loadFromFile()
        com.pririrex.monitor.tanxc_if.tanxc_do.tanxc_do(ConfigListener())
        initialized = true
    }

    /**
     * The type is written onto the caller's model, so passing the same object later to click or
     * interact retags it.
     */
    fun expose(model: tanxc_if) {
        model.monitorType = TanxMonitorType.EXPOSE
        send(model)
    }

    fun click(model: tanxc_if) {
        model.monitorType = TanxMonitorType.CLICK
        send(model)
    }

    fun interact(model: tanxc_if) {
        model.monitorType = TanxMonitorType.INTERACT
        send(model)
    }

    private fun send(model: tanxc_if) {
        try {
            workerThread.tanxc_do { buildAndSend(model) }
        } catch (e: Exception) {
            tanxc_goto.tanxc_do(model, e.stackTraceToString())
        }
    }

    /**
     * Each URL becomes its own record with copied fields, so hashing, duplicate filtering and
     * retries apply per URL; an empty list is reported and nothing is sent.
     */
    private fun buildAndSend(model: tanxc_if) {
        if (model.urls.isEmpty()) {
            tanxc_goto.tanxc_do(model, "urls is empty")
            return
        }
        tanxc_goto.tanxc_do(model)

        for (link in model.urls) {
            val message = tanxc_for(link)
            message.nameSpace = model.nameSpace
            message.pid = model.pid
            message.macroArgs = model.macroArgs
            message.utArgs = model.utArgs
            message.duplicateFilterEnable = model.duplicateFilterEnable
            message.monitorType = model.monitorType
            message.utMonitorType = model.utMonitorType
            message.callback = model.callback
            sendRecord(message)
        }
    }

    private fun sendRecord(message: tanxc_for) {
        val link = message.originUrl
        // id is the record's hash and becomes its key in every map and in the queue; an empty link
        // or empty id stops here.
        val id = tanxc_case.tanxc_do.tanxc_do(link)
        if (link.isEmpty() || id.isEmpty()) {
            tanxc_goto.tanxc_if(message, "url_is_empty_or_hash_error")
            tanxc_new.tanxc_do("TanxMonitorManager", "asyncSend", "url is empty or hash error, url: $link, hash: $id")
            return
        }
        message.urlHash = id
        val host = tanxc_else.tanxc_do.tanxc_if(link)
        if (host.isEmpty()) {
            tanxc_goto.tanxc_if(message, "domain_not_right")
            tanxc_new.tanxc_do("TanxMonitorManager", "asyncSend", "domain not right, url: ${message.originUrl}")
            return
        }
        // The duplicate check only applies when model.duplicateFilterEnable is true. Otherwise the same id
        // may be sent repeatedly.
        if (isDuplicate(id, message)) {
            tanxc_goto.tanxc_if(message)
            tanxc_new.tanxc_do("TanxMonitorManager", "asyncSend", "url duplicated, url: ${message.urlHash}")
            return
        }
        // Registering before the request lets a duplicate arriving meanwhile be filtered, and
        // tells retryNext that currentRetry is still running.
        pendingUrls[id] = message
        // The request uses this signed URL, built from originUrl and macroArgs, not originUrl
        // itself.
        val signed = tanxc_else.tanxc_do.tanxc_do(message.originUrl, message.macroArgs)
        message.handledUrl = signed
        tanxc_goto.tanxc_do(message as tanxc_if, host, id)
        val result = tanxc_case.tanxc_do.tanxc_if(signed)
        pendingUrls.remove(id)

        // Only 200 counts as success; 204 or 302, for example, sends the record to the retry
        // queue.
        if (result.tanxc_do() == HttpURLConnection.HTTP_OK) {
            sentUrls[id] = message
            retryQueue.remove(message)
            if (config.retryCount >= 0) syncToFile()
            // Retries advance only here, so each success starts at most one next retry.
            retryNext()
            tanxc_goto.tanxc_do(message, host, id)
            tanxc_new.tanxc_do("TanxMonitorManager", "asyncSend",
                "success, url: ${message.urlHash}, isRetry: ${message.isRetry}")
        } else {
            // Queued before errorCode and errorMsg are set, but it is the same object, so the
            // queued record still gets them.
            addToQueue(id, message)
            message.errorCode = result.tanxc_do()
            message.errorMsg = result.tanxc_if()
            tanxc_goto.tanxc_if(message, host, id)
            tanxc_new.tanxc_do("TanxMonitorManager", "asyncSend",
                "fail, url: ${message.urlHash}, isRetry: ${message.isRetry}")
        }
    }

    private fun isDuplicate(id: String, model: tanxc_if): Boolean {
        // With filtering off the same id passes every time; otherwise it is blocked if sent,
        // queued for retry or in flight.
        if (!model.duplicateFilterEnable) return false
        if (sentUrls.containsKey(id)) return true
        if (isRetryQueued(id)) return true
        return pendingUrls.containsKey(id)
    }

    private fun isRetryQueued(url: String): Boolean {
        for (item in retryQueue) {
            if (item.urlHash == url) return true
        }
        return false
    }

    private fun syncToFile() {
        if (!config.enableOffline) {
            tanxc_new.tanxc_do("TanxMonitorManager", "syncToFile", "enableOffline is false")
            return
        }
        // The write runs as a later task on workerThread, not inside the caller.
        workerThread.tanxc_do(::saveRetryCache)
    }

    private fun saveRetryCache() {
        val records = ArrayList<tanxc_for>()
        for (item in retryQueue) records.add(item)
        // A copy of the queue is encoded to JSON and stored under a fixed key, replacing the
        // previous contents; an empty queue writes an empty list.
        val text = Json.encodeToString(ListSerializer(tanxc_for.serializer()), records)
        tanxc_new.tanxc_do("TanxMonitorManager", "syncToFile", "try to write to file")
        tanxc_byte.tanxc_do.tanxc_do("tanx_monitor_retry_cache", text)
    }

    private fun loadFromFile() {
        if (!config.enableOffline) {
            tanxc_new.tanxc_do("TanxMonitorManager", "readFromFile", "enableOffline is false")
            return
        }
        workerThread.tanxc_do(::readCache)
    }

    private fun readCache() {
        val text = tanxc_byte.tanxc_do.tanxc_do("tanx_monitor_retry_cache")
        // Empty text skips decoding; decoded records go behind anything already queued.
        if (text.length > 0) {
            val records = Json.decodeFromString(ListSerializer(tanxc_for.serializer()), text)
            for (item in records) retryQueue.addLast(item)
        }
    }

    private fun retryNext() {
        if (!config.enableRetry) return
        if (retryQueue.isEmpty()) return
        val running = currentRetry
        // Waits while the previous retry is still in flight, so only one retry runs at a time.
        if (running != null && pendingUrls.containsKey(running.urlHash)) return

        val message = retryQueue.removeFirst()
        // An expired or used-up record is dropped and the file is rewritten without it; no other
        // retry starts in this call.
        if (!isRecent(message)) {
            syncToFile()
            return
        }
        if (message.retryTimes <= 0) {
            syncToFile()
            return
        }
        currentRetry = message
        // With retryCount 3, the count goes 3→2→1→0 across three resends, and at 0 the record is
        // dropped.
        message.retryTimes = message.retryTimes - 1
        message.isRetry = true
        tanxc_new.tanxc_do("TanxMonitorManager", "doRetryTask",
            "retryTimes: ${message.retryTimes}, url: ${message.urlHash}")
        workerThread.tanxc_do { retrySend(message) }
    }

    private fun retrySend(message: tanxc_for) {
        sendRecord(message)
    }

    private fun isRecent(message: tanxc_for): Boolean {
        val now = System.currentTimeMillis()
        // one day in milliseconds
        return now - message.currentDateMills < DateUtils.DAY_IN_MILLIS
    }

    private fun addToQueue(id: String, message: tanxc_for) {
        if (!config.enableRetry) return
        // A record whose hash is already queued is not added twice.
        if (isRetryQueued(id)) return
        // A new record gets the count that retryNext reads through retryTimes and the timestamp
        // that isRecent reads. A failed retry keeps both, so it runs out and expires.
        if (!message.isRetry) {
            message.retryTimes = config.retryCount
            message.currentDateMills = System.currentTimeMillis()
        }
        retryQueue.addLast(message)
        if (retryQueue.size - lastQueueSize >= 5) {
            lastQueueSize = retryQueue.size
            syncToFile()
        }
    }

    /** Makes a config published through the config center the running one. */
    private class ConfigListener : com.pririrex.monitor.tanxc_if.tanxc_do.Listener {
        override fun onConfigChanged(config: MonitorUserState) {
            // The whole config is replaced, so later reads of enableRetry, retryCount and
            // enableOffline see the new values.
            TanxMonitorManager.config = config
        }
    }
}
