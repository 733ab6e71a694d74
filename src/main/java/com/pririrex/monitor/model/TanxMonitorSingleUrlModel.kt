package com.pririrex.monitor.model

import kotlinx.serialization.Serializable

/**
 * Serializable record for one monitoring URL. Only originUrl is set at construction; the other
 * fields are assigned afterwards.
 */
@Serializable
class TanxMonitorSingleUrlModel(
    /** 监测链接 */
    val originUrl: String
) : TanxMonitorModel() {
    /** 监测已重试次数 */
    var retryTimes: Int = 0

    /** 本次上报是否是失败后重试 */
    var isRetry: Boolean = false

    /** url 缓存日期 */
    var currentDateMills: Long = 0

    /** 入库之前 client 处理后对应的相同 url */
    var handledUrl: String = ""

    /** 监测项 hash，用于去重 */
    var urlHash: String = ""
}
