/*
 * Singleton that forwards the debug and release checks to the registered AppKit, so
 * AppKit.register must run before either check is called.
 */
package env

import kit.AppKit

/**
 * 构建环境
 */
class BuildEnv private constructor() {

    /**
     * 是否为调试包
     */
    fun isDebug(): Boolean = AppKit.get().isDebuggable()

    /**
     * 是否为正式包
     */
    fun isRelease(): Boolean = AppKit.get().isRelease()

    companion object {
        private val sInstance by lazy { BuildEnv() }

        fun getInstance(): BuildEnv = sInstance
    }
}
