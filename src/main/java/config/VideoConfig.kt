/*
 * Lazy singleton that reads the daily rewarded-video limit from GlobalConfigManager under its key,
 * passing 100 as the default.
 */
package config

import appconfig.GlobalConfigManager

/**
 * 激励视频的配置，取自全局配置
 */
class VideoConfig private constructor() {

    /**
     * 每日观看激励视频的上限
     */
    fun getDailyVideoLimit(): Int = GlobalConfigManager.get().getInt(KEY_DAILY_VIDEO_LIMIT, DEFAULT_DAILY_VIDEO_LIMIT)

    companion object {
        /** 全局配置键：每日观看激励视频的上限 */
        const val KEY_DAILY_VIDEO_LIMIT = "daily_video_limit"

        // Default daily cap passed to getInt.
        const val DEFAULT_DAILY_VIDEO_LIMIT = 100

        private val sInstance by lazy { VideoConfig() }

        fun getInstance(): VideoConfig = sInstance
    }
}
