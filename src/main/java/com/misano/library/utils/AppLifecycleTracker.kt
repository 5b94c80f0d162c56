/*
 * Counts started activities to tell foreground from background and notifies listeners on each
 * transition, measuring how long the app stayed hidden. It also remembers the last resumed
 * activity without holding it strongly. init must run before activities start, because the count
 * only sees start and stop events delivered after registration.
 */
package com.misano.library.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * 跟踪应用前后台：可见的 Activity 数从0变为1时回调 [OnAppStateChangeListener.onApplicationShown]，
 * 变为0时回调 [OnAppStateChangeListener.onApplicationHidden]；并记录最近恢复的 Activity。
 */
class AppLifecycleTracker private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * 应用前后台切换监听
     */
    interface OnAppStateChangeListener {
        /**
         * 应用切到后台
         */
        fun onApplicationHidden()

        /**
         * 应用回到前台
         *
         * @param hiddenMillis 在后台停留的毫秒数
         */
        fun onApplicationShown(hiddenMillis: Long)
    }

    private val listeners = mutableListOf<OnAppStateChangeListener>()

    /**
     * Activities started but not yet stopped; 0 means the app is in the background.
     */
    private var startedCount = 0

    /**
     * Device time when the count last dropped to 0; it stays 0 until the app first goes to the
     * background.
     */
    private var hiddenTime = 0L

    /**
     * Held weakly, so the tracker does not keep a finished activity alive.
     */
    private var lastActivity: WeakReference<Activity>? = null

    /**
     * 注册到应用，同时注册 [ActivityStack]；应在任何 Activity 创建前调用一次
     */
    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
        // ActivityStack receives its lifecycle events through this registration.
        application.registerActivityLifecycleCallbacks(ActivityStack.getInstance())
    }

    fun addOnAppStateChangeListener(listener: OnAppStateChangeListener) {
        // Adding the same listener twice keeps a single entry, so it is notified only once per
        // change.
        synchronized(listeners) { if (listener !in listeners) listeners.add(listener) }
    }

    fun removeOnAppStateChangeListener(listener: OnAppStateChangeListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /**
     * 最近恢复的 Activity，已回收时为 null
     */
    fun getLastActivity(): Activity? = lastActivity?.get()

    /**
     * Copies under the lock, so listeners run outside it and may add or remove listeners during
     * their own callback.
     */
    private fun snapshot() = synchronized(listeners) { listeners.toList() }

    override fun onActivityStarted(activity: Activity) {
        // The first start after launch notifies no one because hiddenTime is still 0. Later, for
        // example hidden at 10,000 ms and started at 25,000 ms, listeners receive 15,000.
        startedCount++
        if (startedCount == 1 && hiddenTime > 0L) {
            val hiddenMillis = System.currentTimeMillis() - hiddenTime
            snapshot().forEach { it.onApplicationShown(hiddenMillis) }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        lastActivity = WeakReference(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        // Only the stop that brings the count to 0 records the time and notifies. Switching
        // between activities (the new one starts before the old one stops) never reports the app
        // as hidden.
        startedCount--
        if (startedCount == 0) {
            hiddenTime = System.currentTimeMillis()
            snapshot().forEach { it.onApplicationHidden() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val INSTANCE by lazy { AppLifecycleTracker() }

        fun getInstance(): AppLifecycleTracker = INSTANCE
    }
}
