/*
 * Wraps setOnViewClickListener so the listener receives the view as its own type T instead of a
 * plain View; clickThrottle does the same with the default 1000 ms interval.
 */
package com.misano.lib.ktx.widget

import android.view.View

/**
 * 防抖点击，回调参数为本 View 自身的类型
 *
 * @param throttleInterval 时间间隔（毫秒）
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T.setOnThrottleClickListener(throttleInterval: Long = 1000L, listener: (T) -> Unit) {
    setOnViewClickListener(throttleInterval) { listener.invoke(it as T) }
}

/**
 * 以默认间隔防抖点击
 */
fun <T : View> T.clickThrottle(listener: (T) -> Unit) = setOnThrottleClickListener(listener = listener)
