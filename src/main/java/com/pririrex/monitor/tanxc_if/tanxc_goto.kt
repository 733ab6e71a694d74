/*
 * Turns each step of a monitor run into a tracker event, always built by report so every event
 * carries the same base params, and relays drops, successes and failures to model.callback after
 * the event is sent.
 */
package com.pririrex.monitor.tanxc_if

import com.pririrex.monitor.TanxMonitorManager
import com.pririrex.monitor.model.TanxMonitorModel
import com.pririrex.monitor.model.TanxMonitorSingleUrlModel

/**
 * 上报：每次调用向配置的 userTracker 发一条事件，参数为 model.buildParams() 加上本次所知。
 * 成功、失败和未发送即丢弃的 url 也告知 model 的回调。
 */
object tanxc_goto {
    /** 开始上报一个 model */
    fun tanxc_do(model: TanxMonitorModel) = report("tanx_monitor_start", model)

    /** 整个 model 出错 */
    fun tanxc_do(model: TanxMonitorModel, text: String) = report("tanx_monitor_error", model, "msg" to text)

    /** url 未发送即丢弃 */
    fun tanxc_if(model: TanxMonitorModel, reason: String) {
        // The code comes from the running config, not the model, so every drop reports the same
        // one.
        val code = TanxMonitorManager.config.errorCode
        report("tanx_monitor_drop", model, "reason" to reason, "code" to code.toString())
        // onFail runs after the drop event and gets the reason as its message.
        model.callback?.onFail(model, code, reason)
    }

    /** url 重复，未发送 */
    fun tanxc_if(model: TanxMonitorModel) = report("tanx_monitor_duplicate", model)

    /** 发出请求 */
    fun tanxc_do(model: TanxMonitorModel, host: String, id: String) =
        report("tanx_monitor_request", model, "host" to host, "hash" to id)

    /** 请求成功 */
    fun tanxc_do(model: TanxMonitorSingleUrlModel, host: String, id: String) {
        report("tanx_monitor_success", model, "host" to host, "hash" to id)
        // onSuccess runs only after the tracker has heard the success event.
        model.callback?.onSuccess(model)
    }

    /** 请求失败 */
    fun tanxc_if(model: TanxMonitorSingleUrlModel, host: String, id: String) {
        // Without an errorCode both the event and onFail get -1; a null errorMsg becomes "" in the
        // event but stays null for onFail.
        val code = model.errorCode ?: -1
        report("tanx_monitor_fail", model, "host" to host, "hash" to id, "code" to code.toString(),
            "msg" to model.errorMsg.orEmpty())
        model.callback?.onFail(model, code, model.errorMsg)
    }

    private fun report(event: String, model: TanxMonitorModel, vararg extra: Pair<String, String>) {
        // Works on a copy, so the map buildParams returned is left unchanged.
        val params = model.buildParams().toMutableMap()
        params["monitorType"] = model.monitorType.name
        model.utMonitorType?.let { params["utMonitorType"] = it }
        // Extras go in last, so they override any same-named param, monitorType included.
        params.putAll(extra)
        // The config is read on each call, so a newly published config applies from the next
        // event.
        TanxMonitorManager.config.userTracker.onEvent(event, params)
    }
}
