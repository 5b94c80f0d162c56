/*
 * Exposes build-type and ad-platform identity through a lazily created singleton whose debug flag
 * is read from BuildEnv on every access.
 */
package appinfo

import env.BuildEnv

/**
 * 应用信息
 */
class AppInfo private constructor() {

    /** 是否为调试包 */
    val isDebug: Boolean
        get() = BuildEnv.getInstance().isDebug()

    companion object {
        /** 广告平台分配的应用ID */
        const val mpAppId: String = "1"

        private val instance by lazy { AppInfo() }

        fun get(): AppInfo = instance
    }
}
