package com.garvarel.basic.util

import androidx.annotation.StringRes

/**
 * 字符串工具
 */
object StringUtil {

    /**
     * 按参数格式化字符串资源
     */
    fun format(@StringRes resId: Int, vararg formatArgs: Any?): String = ResUtil.getString(resId, *formatArgs)
}
