/*
 * Thin wrappers over android.util.Log, one per level, plus short aliases. The one-argument d logs
 * any object's toString under a fixed tag, and getStackTraceAsString turns a throwable's printed
 * trace into a string.
 */
package com.misano.library.utils

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

/**
 * 日志工具，输出到 Logcat
 */
object LogUtils {

    private const val DEFAULT_TAG = "LogUtils"

    fun verbose(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    /**
     * 同 [debug]
     */
    fun d(tag: String, msg: String) = debug(tag, msg)

    /**
     * 以默认TAG输出对象的 toString()
     */
    fun d(msg: Any?) = debug(DEFAULT_TAG, msg.toString())

    /**
     * 同 [info]
     */
    fun i(tag: String, msg: String) = info(tag, msg)

    /**
     * 异常的完整堆栈文本
     */
    fun getStackTraceAsString(e: Throwable): String {
        val writer = StringWriter()
        // printStackTrace writes through the PrintWriter into the StringWriter buffer, which then
        // holds the whole trace, causes included.
        e.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }
}
