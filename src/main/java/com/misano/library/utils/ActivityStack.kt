/*
 * Holds live activities in a list, locked by synchronizing on that list and ordered so the last
 * entry is the most recently created or resumed one. Each create or resume removes the activity
 * and then appends it, so it appears once and moves to the top. Readers get an element or a copy,
 * not the list itself.
 */
package com.misano.library.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 存活的 Activity 栈：创建时入栈，恢复时移到栈顶，销毁时出栈。
 * 由 [AppLifecycleTracker.init] 注册到应用。
 */
class ActivityStack private constructor() : Application.ActivityLifecycleCallbacks {

    private val activities = mutableListOf<Activity>()

    /**
     * 栈顶（最近创建或恢复）的 Activity，栈空时为 null
     */
    fun currentActivity(): Activity? = synchronized(activities) { activities.lastOrNull() }

    /**
     * 栈中所有 Activity 的副本，栈底在前
     */
    fun getActivities(): List<Activity> = synchronized(activities) { activities.toList() }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        synchronized(activities) {
            activities.remove(activity)
            activities.add(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        // Resume reuses the create path. Example: after A and B are created, resuming A gives the
        // order B, A, with A as the current activity.
        onActivityCreated(activity, null)
    }

    override fun onActivityDestroyed(activity: Activity) {
        synchronized(activities) { activities.remove(activity) }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        /**
         * A lazy singleton with a private constructor, so all callers share one stack through
         * getInstance.
         */
        private val INSTANCE by lazy { ActivityStack() }

        fun getInstance(): ActivityStack = INSTANCE
    }
}
