/*
 * Writes debug-level messages formatted as "method: text" under the given tag.
 */
package com.pririrex.monitor.tanxc_if

import android.util.Log

/**
 * 日志
 */
object tanxc_new {
    fun tanxc_do(tag: String, method: String, text: String) {
        Log.d(tag, "$method: $text")
    }
}
