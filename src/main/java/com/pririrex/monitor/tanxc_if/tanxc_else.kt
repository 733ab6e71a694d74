/*
 * Fills macros into urls and extracts their host through android.net.Uri.
 */
package com.pririrex.monitor.tanxc_if

import android.net.Uri

/**
 * url 工具：取 host，替换宏。
 */
class tanxc_else private constructor() {
    companion object tanxc_do {
        /** The url with each macro key replaced by its value. */
        fun tanxc_do(url: String, macroArgs: Map<String, String>): String {
            var result = url
            // Keys are replaced one after another in map order, each on the previous result;
            // "/a?ts=__TS__" with __TS__ to 42 gives "/a?ts=42".
            for ((key, value) in macroArgs) result = result.replace(key, value)
            return result
        }

        /** The url's host, empty when it has none. */
        fun tanxc_if(url: String): String = Uri.parse(url).host ?: ""
    }
}
