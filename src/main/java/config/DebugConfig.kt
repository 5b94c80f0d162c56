/*
 * Lazy singleton whose debug flag is read from BuildEnv on each access; logging is enabled exactly
 * when that flag is true.
 */
package config

import env.BuildEnv

/**
 * 调试配置
 */
class DebugConfig private constructor() {

    /** 是否为调试包 */
    val isDebug: Boolean
        get() = BuildEnv.getInstance().isDebug()

    /**
     * 是否输出日志（调试包输出）
     */
    fun isLogEnabled(): Boolean = isDebug

    companion object {
        private val sInstance by lazy { DebugConfig() }

        fun get(): DebugConfig = sInstance

        fun getInstance(): DebugConfig = sInstance
    }
}
