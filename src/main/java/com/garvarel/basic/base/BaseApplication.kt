/*
 * Saves the Application instance as early as attachBaseContext. It also counts started activities
 * and records the server time each time the app comes to the foreground. The count rises on every
 * onActivityStarted and falls on every onActivityStopped, and only the change from 0 to 1 stamps
 * foregroundStartTime.
 */
package com.garvarel.basic.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.garvarel.basic.util.serverTimeMillis

/**
 * 应用程序的基础Application，保存应用实例并记录应用进入前台的时间。
 */
open class BaseApplication : Application() {

    /** 处于 started 状态的 Activity 数量，由0变为1时应用进入前台 */
    private var startedActivityCount = 0

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // 在 ContentProvider（androidx.startup）初始化之前保存实例
        app = this
    }

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // The postfix increment compares the old value. The first started activity sees 0,
                // so the time is recorded and the count becomes 1; a second activity sees 1 and
                // records nothing.
                if (startedActivityCount++ == 0) {
                    foregroundStartTime = serverTimeMillis()
                }
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivityCount--
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    companion object {
        /**
         * Set in attachBaseContext; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var app: Application

        /** 应用最近一次进入前台时的服务器时间，未记录时为0 */
        var foregroundStartTime: Long = 0L
            private set

        /**
         * 获取应用实例
         */
        fun getApp(): Application = app
    }
}
