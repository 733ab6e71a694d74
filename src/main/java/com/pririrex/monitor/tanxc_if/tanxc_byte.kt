/*
 * Saves and loads text files by name in the running app's private files directory, looking the app
 * up again on every call, so it works only once an Application exists.
 */
package com.pririrex.monitor.tanxc_if

import android.content.Context
import java.io.File

/**
 * 文件：名字对应 app 私有目录 (filesDir) 下的一个文件。
 */
class tanxc_byte private constructor() {
    companion object tanxc_do {
        fun tanxc_do(name: String, text: String) {
            // Replaces any earlier content, creating the file when missing.
            file(name).writeText(text)
        }

        /** The text stored under name, "" when there is none. */
        fun tanxc_do(name: String): String = file(name).let { if (it.exists()) it.readText() else "" }

        // The SDK is handed no context, so it asks the framework for the running app.
        private fun file(name: String): File {
            val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)
            return File((app as Context).filesDir, name)
        }
    }
}
