/*
 * Lets the app hand its build flags, server base URL and Application to lower layers. The app
 * registers one implementation, and get throws IllegalStateException until it has done so.
 */
package kit

import android.app.Application

/**
 * 应用提供给基础层的信息（由应用的 AppKitImpl 实现，启动时通过 [AppKit.register] 注册）
 */
interface AppKit {

    /** 是否为可调试（debug）包 */
    fun isDebuggable(): Boolean

    /** 服务端地址（以 / 结尾） */
    fun getBaseUrl(): String

    /** 是否为正式（release）包 */
    fun isRelease(): Boolean

    /** 应用实例 */
    fun getApplication(): Application

    companion object {
        private var kit: AppKit? = null

        /**
         * 注册应用的实现
         */
        fun register(kit: AppKit) {
            // A later register call replaces the earlier implementation.
            this.kit = kit
        }

        /**
         * 获取注册的实现
         */
        fun get(): AppKit = kit ?: throw IllegalStateException("AppKit 尚未注册，请在启动时调用 AppKit.register()")
    }
}
