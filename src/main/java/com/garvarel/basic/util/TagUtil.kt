/*
 * Makes a log tag from the simple class name of the first stack frame outside Thread and TagUtil.
 */
package com.garvarel.basic.util

/**
 * 日志标签工具
 */
object TagUtil {

    /**
     * 以调用方的类名作为日志标签
     */
    fun getTag(): String {
        val caller = Thread.currentThread().stackTrace.firstOrNull {
            it.className != Thread::class.java.name && it.className != TagUtil::class.java.name
        } ?: return "TagUtil"
        // For example, "com.a.MainActivity$onCreate$1" becomes "MainActivity".
        return caller.className.substringAfterLast('.').substringBefore('$')
    }
}
