/*
 * Reads string resources through the application from AppHolder; the top-level getString only
 * delegates to ResUtil.
 */
package com.garvarel.basic.util

import androidx.annotation.StringRes

/**
 * 资源读取工具
 */
object ResUtil {

    /**
     * 读取字符串资源，有参数时按参数格式化
     */
    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String {
        val context = AppHolder.get()
        // With no arguments the plain overload is used, so a text holding a literal % is not run
        // through the formatter.
        return if (formatArgs.isEmpty()) context.getString(resId) else context.getString(resId, *formatArgs)
    }
}

/**
 * 读取字符串资源，有参数时按参数格式化
 */
fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String = ResUtil.getString(resId, *formatArgs)
