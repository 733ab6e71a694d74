/*
 * Picked when a Container is set up, choosing its executor.
 */
package com.pririrex.monitor.thread

/**
 * KSerial: one named thread that runs posted tasks one at a time, in order. KMain: the main thread.
 */
enum class ContainerType {
    KSerial,
    KMain
}
