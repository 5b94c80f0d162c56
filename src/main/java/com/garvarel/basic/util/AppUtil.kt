package com.garvarel.basic.util

import com.misano.lib.httpktx.util.HttpServerTimeUtil
import env.BuildEnv
import java.util.Locale

/**
 * 设备信息 JSON（编码后），用于广告SDK等上报
 */
fun buildDeviceInfoJson(): String = toJsonString()

/**
 * 安装包类型：debug 或 release
 */
fun getApkType(): String = if (BuildEnv.getInstance().isDebug()) "debug" else "release"

/**
 * 系统语言，例如 "zh"
 */
fun getLanguage(): String = Locale.getDefault().language

/**
 * 当前服务器时间（毫秒）
 */
fun serverTimeMillis(): Long = HttpServerTimeUtil.serverTimeMillis()
