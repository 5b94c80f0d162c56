package config

import appconfig.GlobalConfigManager

/**
 * 分享的配置，取自全局配置
 */
object ShareConfig {

    /** 全局配置键：邀请图片的背景图地址 */
    const val KEY_INVITE_BACKGROUND_URL = "invite_background_url"

    /**
     * 邀请图片的背景图地址，未配置时为空字符串
     */
    fun getInviteBackgroundUrl(): String = GlobalConfigManager.get().getString(KEY_INVITE_BACKGROUND_URL, "")
}
