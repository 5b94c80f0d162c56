/*
 * Debounced click listener that throttles taps by the given interval, with a click sound as its
 * before-click hook and an empty after-click hook.
 */
package com.garvarel.common.impl

import android.view.View
import com.garvarel.common.R
import com.garvarel.common.util.SoundPlayerUtil
import com.misano.lib.ktx.widget.DebouncedClickListener

class OnViewClickListenerImpl(private val interval: Long, override val listener: (View) -> Unit): DebouncedClickListener {

    override var lastClickTime = 0L
    override val throttleInterval: Long get() = interval
    override val afterClick: (View) -> Unit = {}
    override val beforeClick: (View) -> Unit = {
        SoundPlayerUtil.play(it.context, R.raw.click)
    }

}
