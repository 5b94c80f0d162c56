/*
 * Lazily created singleton that reads the interstitial ad interval from GlobalConfigManager on
 * every call, passing 3 as the default.
 */
package navconfig

import appconfig.GlobalConfigManager

/**
 * 首页导航的配置，取自全局配置
 */
class NavigationConfig private constructor() {

    /**
     * 每切换多少次导航播放一次插屏广告
     */
    fun getClickInterval(): Int = GlobalConfigManager.get().getInt(KEY_CLICK_INTERVAL, DEFAULT_CLICK_INTERVAL)

    companion object {
        /** 全局配置键：每切换多少次导航播放一次插屏广告 */
        const val KEY_CLICK_INTERVAL = "navigation_click_interval"

        const val DEFAULT_CLICK_INTERVAL = 3

        private val instance by lazy { NavigationConfig() }

        fun get(): NavigationConfig = instance
    }
}
