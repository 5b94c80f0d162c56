/*
 * Holds the interval, the listener and a mutable lastClickTime starting at 0 for
 * DebouncedClickListener, with no-op actions before and after each click.
 */
package com.misano.lib.ktx.widget

import android.view.View

/**
 * [DebouncedClickListener] 的默认实现：点击前后不做额外动作
 */
class OnViewClickListenerImpl(
    override val throttleInterval: Long,
    override val listener: (View) -> Unit
) : DebouncedClickListener {
    override var lastClickTime = 0L
    override val beforeClick: (View) -> Unit = {}
    override val afterClick: (View) -> Unit = {}
}
