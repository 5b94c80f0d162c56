/*
 * Builds Android tween animations through fluent builders. Each concrete builder collects its own
 * from/to values and its pivot or value type, while the shared base collects timing, repeat,
 * interpolator and listener. A caller gets a builder from its companion newBuilder, chains setters
 * in any order, then calls create. create asks the subclass's build for the bare animation and
 * copies the shared settings onto it. The self-typed generic parameter lets the shared setters
 * return the concrete builder, so a chain keeps access to the subclass setters.
 */
package animation

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

/**
 * 补间动画构建器的公共设置
 */
abstract class AnimationBuilder<B : AnimationBuilder<B>> {
    /**
     * Zero by default, so an animation created without duration(...) finishes at once.
     */
    private var duration = 0L
    private var repeatCount = 0
    /**
     * Applies only when repeatCount is non-zero; with REVERSE, every other repetition plays
     * backwards.
     */
    private var repeatMode = Animation.RESTART
    private var startOffset = 0L
    private var interpolator: Interpolator = LinearInterpolator()
    private var listener: Animation.AnimationListener? = null

    /**
     * The unchecked cast is sound only while each subclass passes itself as B, as AlphaBuilder,
     * RotateBuilder, ScaleBuilder and TranslateBuilder do.
     */
    @Suppress("UNCHECKED_CAST")
    private fun self(): B = this as B

    fun duration(duration: Long): B = self().also { this.duration = duration }

    /**
     * @param count 重复次数，-1 无限循环
     * @param mode [Animation.RESTART] 或 [Animation.REVERSE]
     */
    fun repeat(count: Int, mode: Int): B = self().also {
        repeatCount = count
        repeatMode = mode
    }

    fun startOffset(startOffset: Long): B = self().also { this.startOffset = startOffset }

    fun interpolator(interpolator: Interpolator): B = self().also { this.interpolator = interpolator }

    fun listener(listener: Animation.AnimationListener?): B = self().also { this.listener = listener }

    /**
     * Returns a new animation that holds only the type-specific values; create supplies the rest.
     */
    protected abstract fun build(): Animation

    /**
     * 创建动画并应用公共设置
     */
    fun create(): Animation = build().also {
        // Shared settings are applied after build, so they overwrite anything build sets on these
        // properties.
        it.duration = duration
        it.repeatCount = repeatCount
        it.repeatMode = repeatMode
        it.startOffset = startOffset
        it.interpolator = interpolator
        it.setAnimationListener(listener)
    }
}

/**
 * 透明度动画构建器
 */
class AlphaBuilder private constructor() : AnimationBuilder<AlphaBuilder>() {
    /**
     * Both ends default to 1, so without fromAlpha/toAlpha the view stays fully opaque.
     */
    private var fromAlpha = 1f
    private var toAlpha = 1f

    fun fromAlpha(fromAlpha: Float) = apply { this.fromAlpha = fromAlpha }

    fun toAlpha(toAlpha: Float) = apply { this.toAlpha = toAlpha }

    override fun build(): Animation = AlphaAnimation(fromAlpha, toAlpha)

    companion object {
        fun newBuilder() = AlphaBuilder()
    }
}

/**
 * 旋转动画构建器，[pivotType] 为中心点的类型（如 [Animation.RELATIVE_TO_SELF]），横纵共用
 */
class RotateBuilder private constructor(private val pivotType: Int) : AnimationBuilder<RotateBuilder>() {
    private var fromDegrees = 0f
    private var toDegrees = 0f
    private var pivotX = 0f
    private var pivotY = 0f

    /**
     * Read through pivotType. With RELATIVE_TO_SELF, pivot(0.5f, 0.5f) turns the view around its
     * centre, while the 0,0 default uses its top-left corner.
     */
    fun pivot(pivotX: Float, pivotY: Float) = apply {
        this.pivotX = pivotX
        this.pivotY = pivotY
    }

    fun fromDegrees(fromDegrees: Float) = apply { this.fromDegrees = fromDegrees }

    fun toDegrees(toDegrees: Float) = apply { this.toDegrees = toDegrees }

    /**
     * The single pivotType is passed for both the X and the Y pivot.
     */
    override fun build(): Animation = RotateAnimation(fromDegrees, toDegrees, pivotType, pivotX, pivotType, pivotY)

    companion object {
        fun newBuilder(pivotType: Int) = RotateBuilder(pivotType)
    }
}

/**
 * 缩放动画构建器，[pivotType] 为缩放中心点的类型，横纵共用
 */
class ScaleBuilder private constructor(private val pivotType: Int) : AnimationBuilder<ScaleBuilder>() {
    /**
     * Every scale defaults to 1, so an unset axis stays at full size.
     */
    private var fromXScale = 1f
    private var toXScale = 1f
    private var fromYScale = 1f
    private var toYScale = 1f
    private var pivotX = 0f
    private var pivotY = 0f

    fun pivot(pivotX: Float, pivotY: Float) = apply {
        this.pivotX = pivotX
        this.pivotY = pivotY
    }

    fun fromXScale(fromXScale: Float) = apply { this.fromXScale = fromXScale }

    fun toXScale(toXScale: Float) = apply { this.toXScale = toXScale }

    fun fromYScale(fromYScale: Float) = apply { this.fromYScale = fromYScale }

    fun toYScale(toYScale: Float) = apply { this.toYScale = toYScale }

    override fun build(): Animation =
        ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale, pivotType, pivotX, pivotType, pivotY)

    companion object {
        fun newBuilder(pivotType: Int) = ScaleBuilder(pivotType)
    }
}

/**
 * 位移动画构建器，[valueType] 为位移值的类型（如 [Animation.RELATIVE_TO_SELF] 时值为自身尺寸的倍数），横纵共用
 */
class TranslateBuilder private constructor(private val valueType: Int) : AnimationBuilder<TranslateBuilder>() {
    private var fromX = 0f
    private var toX = 0f
    private var fromY = 0f
    private var toY = 0f

    fun fromX(fromX: Float) = apply { this.fromX = fromX }

    fun toX(toX: Float) = apply { this.toX = toX }

    fun fromY(fromY: Float) = apply { this.fromY = fromY }

    fun toY(toY: Float) = apply { this.toY = toY }

    /**
     * valueType is passed for all four coordinates; with RELATIVE_TO_SELF, toX(1f) slides the view
     * right by its own width.
     */
    override fun build(): Animation =
        TranslateAnimation(valueType, fromX, valueType, toX, valueType, fromY, valueType, toY)

    companion object {
        fun newBuilder(valueType: Int) = TranslateBuilder(valueType)
    }
}
