package com.pririrex.monitor.model

import com.pririrex.monitor.tanxc_do.tanxc_if

/**
 * Per-tracker state. retryCount is fixed at 3; the other fields start at defaults and can be
 * changed.
 */
class MonitorUserState(
    /**  关联的用户埋点对象. */
    val userTracker: tanxc_if
) {
    /**
     * 是否主动调用停止方法
     */
    var flag1: Boolean = false

    /**
     * 是否开启失败重试
     */
    var enableRetry: Boolean = false

    /**
     * 额外数据
     */
    var extra: Any? = null

    /**
     * 是否缓存到数据库
     */
    var enableOffline: Boolean = true

    /**
     * 最大的 retry 次数
     */
    val retryCount: Int = 3

    /**
     * 未处理的 url 上报失败时错误码
     */
    var errorCode: Int = 9004
}
