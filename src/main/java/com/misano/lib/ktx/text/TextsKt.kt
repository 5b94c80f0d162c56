package com.misano.lib.ktx.text

import java.net.URLEncoder
import java.security.MessageDigest

/**
 * UTF-8 URL 编码
 */
fun String.encode(): String = URLEncoder.encode(this, "UTF-8")

/**
 * MD5 摘要的32位小写十六进制串，用作缓存文件名
 */
fun String.toHashName(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

/**
 * null 转为空串，其余取 toString()
 */
fun Any?.toSafeString(): String = this?.toString() ?: ""
