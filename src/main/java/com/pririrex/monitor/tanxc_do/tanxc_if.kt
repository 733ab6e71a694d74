/*
 * tanxc_goto hands every monitor event here with its full parameter map.
 */
package com.pririrex.monitor.tanxc_do

/**
 * 用户埋点，由调用方实现：接收一条监测事件及其参数。
 */
interface tanxc_if {
    fun onEvent(name: String, params: Map<String, String>)
}
