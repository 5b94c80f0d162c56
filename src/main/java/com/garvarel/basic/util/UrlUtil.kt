/*
 * Extracts a file suffix from the last path segment of a URL.
 */
package com.garvarel.basic.util

import android.net.Uri

/**
 * 链接工具
 */
object UrlUtil {

    /**
     * 链接中文件名的后缀（含"."），例如 https://a.b/c/bg.png?x=1 返回 ".png"；没有后缀时返回空字符串
     */
    fun getFileSuffix(url: String): String {
        val fileName = Uri.parse(url).lastPathSegment ?: return ""
        val index = fileName.lastIndexOf('.')
        // Only the last dot counts, so "a.tar.gz" gives ".gz".
        return if (index >= 0) fileName.substring(index) else ""
    }
}
