/*
 * Holds what tanxc_case.tanxc_if reports; the message may be null.
 */
package com.pririrex.monitor.tanxc_if

/**
 * 一次请求的结果：状态码和信息；连接失败时状态码为 -1。
 */
class tanxc_char(private val code: Int, private val message: String?) {
    fun tanxc_do() = code

    fun tanxc_if() = message
}
