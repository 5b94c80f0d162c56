/*
 * Process-wide switch, false until initSdk sets it from the config. It gates the SDK's debug logs.
 */
package com.garvarel.red.utils

/**
 * SDK的调试开关，initSdk 时按配置设置
 */
object DebugUtils {
    private var debug = false

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun isDebug(): Boolean = debug
}
