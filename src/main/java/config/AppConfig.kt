/*
 * Singleton facade over configuration. It gives the context from AppKit, the debug and log flags
 * from DebugConfig, and the server URL. Activity parameters are read from GlobalConfigManager,
 * directly or through ConfigManager. get and getInstance return the same lazy instance.
 */
package config

import android.content.Context
import appconfig.GlobalConfigManager
import kit.AppKit

/**
 * 应用配置：环境、服务端地址，以及取自全局配置的活动参数
 */
class AppConfig private constructor() {

    /**
     * 应用的 Context
     */
    fun getAppContext(): Context = AppKit.get().getApplication()

    /**
     * 是否为调试包
     */
    fun isDebug(): Boolean = DebugConfig.get().isDebug

    /**
     * 是否输出日志
     */
    fun isLogEnabled(): Boolean = DebugConfig.get().isLogEnabled()

    /**
     * 服务端地址：优先取系统属性 app.server.url（例如指向本机的服务），否则取应用配置的地址
     */
    fun getBaseUrl(): String = System.getProperty(PROPERTY_SERVER_URL) ?: AppKit.get().getBaseUrl()

    /**
     * 祈福配置：(触发祈福的金币阈值, 祈福奖励的金币数)，配置值形如 "100,1000"
     */
    fun getBlessingConfig(): Pair<Int, Int> {
        // Each comma-separated part is trimmed and parsed, and a missing or unparsable part falls
        // back to its default; "200" alone gives (200, 1000), and "150, 800" gives (150, 800).
        val values = GlobalConfigManager.get().getString(KEY_BLESSING_CONFIG, "").split(",").map { it.trim().toIntOrNull() }
        return Pair(
            values.getOrNull(0) ?: DEFAULT_BLESSING_TRIGGER_GOLD,
            values.getOrNull(1) ?: DEFAULT_BLESSING_REWARD_GOLD
        )
    }

    /**
     * 每日领取漂浮气泡的上限
     */
    fun getDailyReceiveLimit(): Int = ConfigManager.getInstance().getDailyFloatingLimit()

    /**
     * 领取捐赠气泡时需要看视频的概率（百分比）
     */
    fun getDonateVideoRate(): Int = ConfigManager.getInstance().getVideoDonateRate()

    companion object {
        /** 系统属性：服务端地址 */
        const val PROPERTY_SERVER_URL = "app.server.url"

        /** 全局配置键：祈福配置 "触发阈值,奖励金币" */
        const val KEY_BLESSING_CONFIG = "blessing_config"

        // Used when the blessing config lacks a parsable first or second value.
        const val DEFAULT_BLESSING_TRIGGER_GOLD = 100
        const val DEFAULT_BLESSING_REWARD_GOLD = 1000

        private val sInstance by lazy { AppConfig() }

        fun get(): AppConfig = sInstance

        fun getInstance(): AppConfig = sInstance
    }
}
