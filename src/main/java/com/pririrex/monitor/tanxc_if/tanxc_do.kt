/*
 * Keeps listeners for the whole process and calls each, in registration order, on the publishing
 * thread.
 */
package com.pririrex.monitor.tanxc_if

import com.pririrex.monitor.model.MonitorUserState
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 配置中心：新发布的配置交给已注册的监听者。
 */
object tanxc_do {
    interface Listener {
        fun onConfigChanged(config: MonitorUserState)
    }

    /**
     * Iteration runs over a snapshot, so a listener added during publish is first called on the
     * next publish.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun tanxc_do(listener: Listener) {
        // Nothing stops duplicates: a listener added twice is called twice per publish.
        listeners.add(listener)
    }

    fun publish(config: MonitorUserState) {
        for (listener in listeners) listener.onConfigChanged(config)
    }
}
