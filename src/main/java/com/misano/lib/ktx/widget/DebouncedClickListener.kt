/*
 * Throttles clicks: beforeClick and afterClick run on every click, while listener runs only once
 * at least throttleInterval milliseconds have passed since lastClickTime.
 */
package com.misano.lib.ktx.widget

import android.view.View

//************************************ 防抖类 *************************************//

interface DebouncedClickListener : View.OnClickListener {

    var lastClickTime: Long

    val throttleInterval: Long

    val beforeClick: (View) -> Unit

    val afterClick: (View) -> Unit

    val listener: (View) -> Unit

    // beforeClick/afterClick 每次都执行，listener 在间隔内只执行一次
    override fun onClick(v: View) {
        beforeClick.invoke(v)
        val nowTime = System.currentTimeMillis()
        // With an interval of 1000 and a last time of 5000, a click at 5600 is skipped and a click
        // at 6000 runs.
        if (nowTime - lastClickTime >= throttleInterval) {
            // Only accepted clicks move lastClickTime, so skipped clicks never extend the wait.
            lastClickTime = nowTime
            listener.invoke(v)
        }
        afterClick.invoke(v)
    }
}
