/*
 * Lazy singleton that reads two activity settings from GlobalConfigManager by key: the
 * donate-bubble video rate and the daily floating bubble limit. It passes 50 and 20 as their
 * defaults.
 */
package config

import appconfig.GlobalConfigManager

/**
 * 活动页面的配置，取自全局配置
 */
class ConfigManager private constructor() {

    /**
     * 领取捐赠气泡时需要看视频的概率（百分比）
     */
    fun getVideoDonateRate(): Int = GlobalConfigManager.get().getInt(KEY_DONATE_VIDEO_RATE, DEFAULT_DONATE_VIDEO_RATE)

    /**
     * 每日领取漂浮气泡的上限
     */
    fun getDailyFloatingLimit(): Int = GlobalConfigManager.get().getInt(KEY_DAILY_FLOATING_LIMIT, DEFAULT_DAILY_FLOATING_LIMIT)

    companion object {
        /** 全局配置键：领取气泡需要看视频的概率（百分比） */
        const val KEY_DONATE_VIDEO_RATE = "donate_video_rate"

        /** 全局配置键：每日领取漂浮气泡的上限 */
        const val KEY_DAILY_FLOATING_LIMIT = "daily_floating_limit"

        // Passed to getInt as fallbacks; the rate is a percentage.
        const val DEFAULT_DONATE_VIDEO_RATE = 50
        const val DEFAULT_DAILY_FLOATING_LIMIT = 20

        private val sInstance by lazy { ConfigManager() }

        fun getInstance(): ConfigManager = sInstance
    }
}
