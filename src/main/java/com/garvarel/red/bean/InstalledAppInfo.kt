package com.garvarel.red.bean

/**
 * 下载任务期间安装的app
 * @property packageName 包名
 * @property appName 应用名
 */
data class InstalledAppInfo(
    val packageName: String,
    val appName: String
)
