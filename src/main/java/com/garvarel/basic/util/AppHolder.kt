/*
 * Holds the Application for utilities. It prefers the instance passed to attach and falls back to
 * the one BaseApplication saved.
 */
package com.garvarel.basic.util

import android.app.Application
import com.garvarel.basic.base.BaseApplication

/**
 * 持有应用实例，供工具类读取应用的 Context。
 */
object AppHolder {

    private var app: Application? = null

    /**
     * 进程启动时由初始化流程（AppStartUp）绑定应用实例
     */
    fun attach(app: Application) {
        this.app = app
    }

    /**
     * 获取应用实例，尚未绑定时取 [BaseApplication] 保存的实例
     */
    fun get(): Application = app ?: BaseApplication.getApp()
}
