/*
 * Reads the channel, package name and version name from the package manager on every request,
 * using the Application from AppHolder.
 */
package com.garvarel.basic.util

import android.content.pm.PackageManager

/**
 * 应用信息：渠道、应用ID、版本
 */
object AppInfoProvider {

    /** 未配置渠道时使用的渠道名 */
    private const val DEFAULT_CHANNEL = "official"

    /**
     * 渠道，读取清单中 meta-data 的 UMENG_CHANNEL，未配置时为 [DEFAULT_CHANNEL]
     */
    fun getChannel(): String {
        val app = AppHolder.get()
        val appInfo = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        // A missing metadata bundle and a missing channel key both yield the default channel.
        return appInfo.metaData?.getString("UMENG_CHANNEL") ?: DEFAULT_CHANNEL
    }

    /**
     * 应用ID（包名）
     */
    fun getAppId(): String = AppHolder.get().packageName

    /**
     * 版本名
     */
    fun getVersionName(): String {
        val app = AppHolder.get()
        // Flags 0 ask for no extra data; a null versionName becomes an empty string.
        return app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
    }
}
