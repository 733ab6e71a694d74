/*
 * Hashes urls and sends the monitor's GET requests, turning I/O failures into a tanxc_char with
 * code -1 instead of an exception.
 */
package com.pririrex.monitor.tanxc_if

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * 网络：url 的 hash 与 HTTP GET。
 */
class tanxc_case private constructor() {
    companion object tanxc_do {
        /** The url's MD5 in hex, empty when none can be made. */
        fun tanxc_do(url: String): String = try {
            // Each of the 16 digest bytes becomes two lowercase hex digits, so a result is always
            // 32 characters.
            MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            ""
        }

        fun tanxc_if(url: String): tanxc_char = try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            try {
                // Reading responseCode sends the request and waits for the status line; the body
                // is never read.
                tanxc_char(connection.responseCode, connection.responseMessage)
            } finally {
                // Runs whether or not reading the status throws, so the connection is released on
                // both paths.
                connection.disconnect()
            }
        } catch (e: IOException) {
            // A malformed url also lands here, since MalformedURLException is an IOException.
            tanxc_char(-1, e.toString())
        }
    }
}
