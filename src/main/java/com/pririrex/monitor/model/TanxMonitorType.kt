/*
 * Lists the three monitor event kinds: click, expose and interact.
 */
package com.pririrex.monitor.model

enum class TanxMonitorType {
    /**
     * 点击
     */
    CLICK,

    /**
     * 曝光
     */
    EXPOSE,

    /**
     * 互动
     */
    INTERACT
}
