/*
 * tanxc_goto calls these after each send; onFail gets the model's error code, or -1 when it has
 * none.
 */
package com.pririrex.monitor.tanxc_do

import com.pririrex.monitor.model.TanxMonitorModel
import com.pririrex.monitor.model.TanxMonitorSingleUrlModel

/**
 * 监测结果回调，由调用方实现：一条 url 上报成功，或失败（含错误码和原因）。
 */
interface tanxc_do {
    fun onSuccess(model: TanxMonitorSingleUrlModel)

    fun onFail(model: TanxMonitorModel, code: Int, message: String?)
}
