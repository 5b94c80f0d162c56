package com.misano.lib.ktx.widget

import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

import factory.Factories

import animation.AlphaBuilder
import animation.RotateBuilder
import animation.ScaleBuilder
import animation.TranslateBuilder

/**
 * @receiver View
 * @param bottomMargin Int
 */
fun View.setBottomMargin(bottomMargin: Int) {
    // A view without layout params or with params that are not MarginLayoutParams is left
    // unchanged, and no error is raised.
    val marginLayoutParams = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    marginLayoutParams.bottomMargin = bottomMargin
    // Assigning layoutParams back makes the view request a new layout; changing only the field
    // would not move the view until something else laid it out.
    this.layoutParams = marginLayoutParams
}

/**
 * 测量View
 *
 * @param v View?
 */
fun measureView(v: View?) {
    // 构建测量规范（MeasureSpec）
    val widthMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(
        0,
        View.MeasureSpec.UNSPECIFIED
    ) // 不限制宽度
    // Both specs are UNSPECIFIED, so the view reports the size its content wants. A match_parent
    // view gets no parent size here. A null view is not measured.
    val heightMeasureSpec: Int = View.MeasureSpec.makeMeasureSpec(
        0,
        View.MeasureSpec.UNSPECIFIED
    ) // 不限制高度

    // 调用 measure() 方法对 View 进行测量
    v?.measure(widthMeasureSpec, heightMeasureSpec)
    // 测量完成后，可以使用 View 的 getMeasuredWidth() 和 getMeasuredHeight() 方法获取测量的宽度和高度
}

/**
 * 获取View的父级ViewGroup
 *
 * @param view View?
 * @return ViewGroup?
 */
fun findParentGroup(view: View?): ViewGroup? {
    // A parent that is not a ViewGroup, or no parent at all, gives null.
    val parentView = view?.parent
    return if (parentView is ViewGroup) {
        parentView
    } else {
        null
    }
}

/**
 * 从父级容器中移除，一般View瞬时需要隐藏，即不显示，又不参与measure，layout
 *
 * @param view View?
 */
fun removeFromParent(view: View?) {
    if (view != null) {
        // A view with no ViewGroup parent is left where it is.
        findParentGroup(view)?.removeView(view)
    }
}

/**
 * 获取view的高度，数据顺序：
 * height > layoutParams?.height > measureView > 0
 */
fun getViewHeight(view: View?): Int {
    var height = 0
    val curView = view ?: return height
    height = curView.height
    // Height is 0 until the view has been laid out at least once.
    if (height <= 0) {
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so they fall through to
        // measuring. Only a fixed size such as 120 px is used from here.
        height = curView.layoutParams?.height ?: 0
    }
    if (height <= 0){
        // This overwrites the view's measured size. The result is the unbounded content height and
        // can still be 0.
        measureView(curView)
        height = curView.measuredHeight
    }
    return height
}

/**
 * 防抖控制，限制点击间隔内只执行一次
 * 优先使用工厂创建的监听，没有时使用默认实现
 * @param throttleInterval Long 时间间隔（毫秒）
 * @param listener Function1<View, Unit>  回调
 */
fun View.setOnViewClickListener(
    throttleInterval: Long = 1000L,
    listener: (View) -> Unit,
) {
    // If the factory's create returns null, the default implementation is used. Any other type it
    // returns fails the cast and throws.
    return setOnClickListener(
        Factories.of(DebouncedClickListener::class.java).create(
            throttleInterval,
            listener
        ) as DebouncedClickListener?
            ?: OnViewClickListenerImpl(throttleInterval, listener)
    )
}

/**
 * 透明度动画
 *
 * @param fromAlpha Float :透明度值,范围0-1，1表示不透明，0完全透明
 * @param toAlpha Float
 * @param duration Long: 动画执行周期
 * @param repeatCount Int:重复次数
 * @param repeatMode Int
 * @param startOffset Long:偏移时间，逐层的delay效果
 * @param interpolator Interpolator
 * @param animListener AnimationListener?
 * @receiver View
 * @return AlphaAnimation
 */
fun View.startAlphaAnimation(
    fromAlpha: Float,
    toAlpha: Float,
    duration: Long,
    repeatCount: Int = 0,
    repeatMode: Int = Animation.RESTART,
    startOffset: Long = 0,
    interpolator: Interpolator = LinearInterpolator(),
    animListener: Animation.AnimationListener? = null
): AlphaAnimation = AlphaBuilder.newBuilder()
    .fromAlpha(fromAlpha)
    .toAlpha(toAlpha)
    .duration(duration)
    .repeat(repeatCount, repeatMode)
    .startOffset(startOffset)
    .interpolator(interpolator)
    .listener(animListener)
    .create()
    .run {
        // The view starts the animation at once and replaces any animation it was running. The
        // animation is returned so the caller can cancel it.
        startAnimation(this as AlphaAnimation)
        this
    }

/**
 * 旋转动画
 *
 * @param fromDegrees Float:旋转初始角度
 * @param toDegrees Float:旋转结束角度
 * @param duration Long:执行周期
 * @param repeatCount Int: 执行次数，-1无限循环
 * @param repeatMode Int:循环类型
 * @param pivotXType Int: 旋转中心点的类型
 * @param pivotXValue Float：中心点X
 * @param pivotYValue Float:中心点Y
 * @param startOffset Long: 偏移时间，逐层的delay效果
 * @param interpolator Interpolator
 * @param animListener AnimationListener?
 * @receiver View
 * @return RotateAnimation
 */
fun View.startRotateAnimation(
    fromDegrees: Float,
    toDegrees: Float,
    duration: Long,
    repeatCount: Int = 0,
    repeatMode: Int = Animation.RESTART,
    pivotXType: Int = Animation.RELATIVE_TO_SELF,
    pivotXValue: Float = 0.5f,
    pivotYValue: Float = 0.5f,
    startOffset: Long = 0,
    interpolator: Interpolator = LinearInterpolator(),
    animListener: Animation.AnimationListener? = null
): RotateAnimation = RotateBuilder.newBuilder(pivotXType)
    .pivot(pivotXValue, pivotYValue)
    .fromDegrees(fromDegrees)
    .toDegrees(toDegrees)
    .duration(duration)
    .repeat(repeatCount, repeatMode)
    .startOffset(startOffset)
    .interpolator(interpolator)
    .listener(animListener)
    .create()
    .run {
        // Same pattern as the alpha animation: the view starts it at once and the animation is
        // returned.
        startAnimation(this as RotateAnimation)
        this
    }


/**
 * 缩放动画
 *
 * @param fromXScale Float:X-开始位置的缩放尺寸
 * @param toXScale Float:X-结束位置的缩放尺寸
 * @param fromYScale Float:Y-开始位置的缩放尺寸
 * @param toYScale Float:Y-结束位置的缩放尺寸
 * @param duration Long:执行周期
 * @param repeatCount Int:执行次数
 * @param repeatMode Int: 执行的模式。
 * @param pivotXType Int:缩放中心点的类型
 * @param pivotXValue Float：缩放中心点X
 * @param pivotYValue Float：缩放中心点Y
 * @param startOffset Long:开始之前的偏移时间
 * @param interpolator 动画的插值器
 * @param animListener AnimationListener?：动画的监听器
 * @receiver View
 */
fun View.startScaleAnimation(
    fromXScale: Float,
    toXScale: Float,
    fromYScale: Float,
    toYScale: Float,
    duration: Long,
    repeatCount: Int = 0,
    repeatMode: Int = Animation.RESTART,
    pivotXType: Int = Animation.RELATIVE_TO_SELF,
    pivotXValue: Float = 0.5f,
    pivotYValue: Float = 0.5f,
    startOffset: Long = 0,
    interpolator: Interpolator = LinearInterpolator(),
    animListener: Animation.AnimationListener? = null
): ScaleAnimation = ScaleBuilder.newBuilder(pivotXType)
    .pivot(pivotXValue, pivotYValue)
    .fromXScale(fromXScale)
    .toXScale(toXScale)
    .fromYScale(fromYScale)
    .toYScale(toYScale)
    .duration(duration)
    .repeat(repeatCount, repeatMode)
    .startOffset(startOffset)
    .interpolator(interpolator)
    .listener(animListener)
    .create()
    .run {
        // Same as above. The pivot defaults of 0.5 and 0.5 with RELATIVE_TO_SELF scale around the
        // view's centre.
        startAnimation(this as ScaleAnimation)
        this
    }


/**
 * 位移动画，执行位移动画
 *
 * @param fromX Float
 * @param toX Float
 * @param fromY Float
 * @param toY Float
 * @param duration Long
 * @param repeatCount Int
 * @param repeatMode Int
 * @param pivotXType Int
 * @param startOffset Long
 * @param interpolator Interpolator
 * @param animListener AnimationListener?
 * @receiver View
 * @return TranslateAnimation
 */
fun View.startTranslateAnimation(
    fromX: Float,
    toX: Float,
    fromY: Float,
    toY: Float,
    duration: Long,
    repeatCount: Int = 0,
    repeatMode: Int = Animation.RESTART,
    pivotXType: Int = Animation.RELATIVE_TO_SELF,
    startOffset: Long = 0,
    interpolator: Interpolator = LinearInterpolator(),
    animListener: Animation.AnimationListener? = null
): TranslateAnimation = TranslateBuilder.newBuilder(pivotXType)
    .fromX(fromX)
    .toX(toX)
    .fromY(fromY)
    .toY(toY)
    .duration(duration)
    .repeat(repeatCount, repeatMode)
    .startOffset(startOffset)
    .interpolator(interpolator)
    .listener(animListener)
    .create()
    .run {
        startAnimation(this as TranslateAnimation)
        this
    }

/**
 * 执行位移动画，回调传递animation，方便其他属性的设置
 * @param fromX Float
 * @param toX Float
 * @param fromY Float
 * @param toY Float
 * @param duration Long
 * @param repeatCount Int
 * @param repeatMode Int
 * @param pivotXType Int
 * @param startOffset Long
 * @param interpolator Interpolator
 * @param onAnimationStart Function1<Animation, Unit> 开始触发
 * @param onAnimationEnd Function1<Animation, Unit> 结束触发
 * @param onAnimationRepeat Function1<Animation, Unit> 重复时触发
 * @receiver View
 * @return TranslateAnimation
 */
fun View.startTranslateAnim(
    fromX: Float,
    toX: Float,
    fromY: Float,
    toY: Float,
    duration: Long,
    repeatCount: Int = 0,
    repeatMode: Int = Animation.RESTART,
    pivotXType: Int = Animation.RELATIVE_TO_SELF,
    startOffset: Long = 0,
    interpolator: Interpolator = LinearInterpolator(),
    onAnimationStart: (Animation) -> Unit = {},
    onAnimationEnd: (Animation) -> Unit = {},
    onAnimationRepeat: (Animation) -> Unit = {}
): TranslateAnimation = TranslateBuilder.newBuilder(pivotXType)
    .fromX(fromX).toX(toX).fromY(fromY).toY(toY).duration(duration)
    .repeat(repeatCount, repeatMode).startOffset(startOffset).interpolator(interpolator)
    .listener(object: Animation.AnimationListener {
        // Each callback only forwards to its lambda. Unused ones default to no-ops, so a caller
        // can pass just the callback it needs.
        override fun onAnimationStart(animation: Animation) {
            onAnimationStart.invoke(animation)
        }
        override fun onAnimationEnd(animation: Animation) {
            onAnimationEnd.invoke(animation)
        }
        override fun onAnimationRepeat(animation: Animation) {
            onAnimationRepeat.invoke(animation)
        }
    }).create().run {
        startAnimation(this as TranslateAnimation)
        this
    }

/**
 * 切换自身状态
 * @receiver View
 * @return View
 */
fun View.toggleSelected(): View {
    // Returns the view so calls can be chained.
    this.isSelected = !this.isSelected
    return this
}
