package com.misano.lib.ktx.widget

import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

/**
 * 位移动画，值为自身尺寸的倍数（[Animation.RELATIVE_TO_SELF]），结束时回调 [onEnd]
 */
fun View.startTranslateAnimationWithCallbacks(
    fromXValue: Float,
    toXValue: Float,
    fromYValue: Float,
    toYValue: Float,
    duration: Long,
    onEnd: (Animation) -> Unit = {}
): TranslateAnimation = startTranslateAnim(
    fromX = fromXValue,
    toX = toXValue,
    fromY = fromYValue,
    toY = toYValue,
    duration = duration,
    onAnimationEnd = onEnd
)
