/*
 * Hands out Containers, each bound on set-up either to the main looper or to a single daemon
 * thread that runs tasks in posting order.
 */
package com.pririrex.monitor.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Gives task containers.
 */
class tanxc_do {
    fun tanxc_do() = Container()
}

/**
 * Runs posted tasks on the thread that set-up chose.
 */
class Container {
    private lateinit var executor: Executor

    /**
     * Must run before any task is posted; otherwise executor is still uninitialized and posting
     * throws.
     */
    fun tanxc_do(name: String, type: ContainerType, priority: Int) {
        executor = when (type) {
            ContainerType.KMain -> Handler(Looper.getMainLooper()).let { handler -> Executor { handler.post(it) } }
            ContainerType.KSerial -> Executors.newSingleThreadExecutor { task ->
                Thread(task, name).also {
                    it.priority = priority
                    // A daemon thread does not keep the process alive.
                    it.isDaemon = true
                }
            }
        }
    }

    fun tanxc_do(task: () -> Unit) {
        executor.execute { task() }
    }
}
