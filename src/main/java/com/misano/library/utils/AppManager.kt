/*
 * Lazily created singleton that finishes the activities held by ActivityStack; exitApp does that
 * first and then kills its own process by pid.
 */
package com.misano.library.utils

import android.os.Process

/**
 * 应用的 Activity 管理，基于 [ActivityStack]
 */
class AppManager private constructor() {

    /**
     * 结束所有 Activity
     */
    fun finishAll() {
        ActivityStack.getInstance().getActivities().forEach { it.finish() }
    }

    /**
     * 退出应用：结束所有 Activity 并结束进程
     */
    fun exitApp() {
        finishAll()
        Process.killProcess(Process.myPid())
    }

    companion object {
        private val INSTANCE by lazy { AppManager() }

        fun getInstance(): AppManager = INSTANCE
    }
}
