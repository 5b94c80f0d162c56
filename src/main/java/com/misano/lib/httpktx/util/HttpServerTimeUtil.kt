/*
 * Stores the server clock as an offset from the device clock, so readings need no further server
 * calls.
 */
package com.misano.lib.httpktx.util

/**
 * 服务器时间：记录服务器时间与本机时间的差值，按本机时钟推算当前服务器时间
 */
object HttpServerTimeUtil {

    @Volatile
    private var offsetMillis = 0L

    /**
     * 用服务器返回的时间（如响应头 Date）校准
     */
    fun update(serverTimeMillis: Long) {
        // Example: the server sends 1,000,500 while the device reads 1,000,000, giving an offset
        // of 500; a later device reading of 1,002,000 then yields 1,002,500.
        offsetMillis = serverTimeMillis - System.currentTimeMillis()
    }

    /**
     * 当前服务器时间；未校准时为本机时间
     */
    fun serverTimeMillis(): Long = System.currentTimeMillis() + offsetMillis
}
