/*
 * Holds one monitoring request's URLs, nameSpace, pid, extra arguments and error details,
 * serializable except for the callback; buildParams flattens the identifiers and utArgs into one
 * map.
 */
package com.pririrex.monitor.model

import com.pririrex.monitor.tanxc_do.tanxc_do as TanxMonitorCallback
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * 监测参数封装
 */
@Serializable
open class TanxMonitorModel(
    open var urls: List<String>, open var nameSpace: String, open var pid: String
) {
    // 无参构造，各字段取默认值
    constructor() : this(emptyList(), "", "")

    /**
     * A linked map, so iteration keeps insertion order.
     */
    var utArgs: MutableMap<String, String> = linkedMapOf()
    var macroArgs: Map<String, String> = emptyMap()
    var duplicateFilterEnable: Boolean = false
    var monitorType: TanxMonitorType = TanxMonitorType.EXPOSE
    var utMonitorType: String? = null
    var errorCode: Int? = null
    var errorMsg: String? = null
    // Not data: a record in the retry cache has no callback.
    @Transient
    var callback: TanxMonitorCallback? = null


    fun buildParams(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        map["nameSpace"] = nameSpace
        map["pid"] = pid
        // Added last, so a "nameSpace" or "pid" key in utArgs overwrites the field values.
        map.putAll(utArgs)
        return map
    }

}
