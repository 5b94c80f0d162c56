/*
 * Image view that, from API 28, sets up any AnimatedImageDrawable it shows: optional auto-start, a
 * repeat count, and start and end callbacks forwarded to lambdas held in the view.
 * initAnimDrawable does this setup and reruns after each setImage override, each repeatCount
 * change and the attribute reading in init. loadImageAnim fetches a resource through Coil and
 * lands in setImageDrawable, so loaded animations get the same setup. Below API 28 the setup,
 * start and stop are all skipped.
 */
package com.garvarel.common.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedImageDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import androidx.activity.ComponentActivity
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import coil.Coil
import coil.request.ImageRequest
import coil.target.Target
import com.garvarel.common.R
import com.misano.library.utils.LogUtils
import config.AppConfig

/**
 * 支持webp动画，需要api>=28
 */
class WebpAnimationImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * There is no setter hook, so a new value applies only at the next initAnimDrawable run, such
     * as the next image set or repeatCount change.
     */
    var autoPlay: Boolean = false
    var repeatCount: Int = AnimatedImageDrawable.REPEAT_INFINITE
        set(value) {
            field = value
            initAnimDrawable()
        }

    private var onAnimationStart: (Drawable) -> Unit = {}
    private var onAnimationEnd: (Drawable) -> Unit = {}

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.WebpAnimationImageView)

            autoPlay = typedArray.getBoolean(R.styleable.WebpAnimationImageView_autoPlay, false)
            // Read after autoPlay, so the setter's initAnimDrawable call already uses the XML
            // autoPlay value.
            repeatCount = typedArray.getInteger(R.styleable.WebpAnimationImageView_repeatCount, AnimatedImageDrawable.REPEAT_INFINITE)

            typedArray.recycle()
        }

        //设置可调整边界
        adjustViewBounds = true
        initAnimDrawable()
    }

    private fun initAnimDrawable() {
        if (AppConfig.getInstance().isLogEnabled()) {
            LogUtils.d("WebpAnimationImageView", "drawable is $drawable , autoPlay=$autoPlay , repeatCount=$repeatCount")
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        (drawable as? AnimatedImageDrawable)?.apply {
            if (autoPlay) start()
            repeatCount = this@WebpAnimationImageView.repeatCount
            // Clearing first keeps one callback per drawable even though this setup runs many
            // times for the same image.
            clearAnimationCallbacks()
            registerAnimationCallback(object : Animatable2.AnimationCallback() {
                override fun onAnimationStart(drawable: Drawable) {
                    // Reads the view's lambda at call time, so later registerAnimationCallback
                    // calls take effect without rerunning the setup.
                    this@WebpAnimationImageView.onAnimationStart(drawable)
                }

                override fun onAnimationEnd(drawable: Drawable) {
                    this@WebpAnimationImageView.onAnimationEnd(drawable)
                }
            })
        }
    }

    /**
     * Swaps in no-op lambdas; the drawable's callback stays registered but forwards to nothing.
     */
    fun clearAnimationCallback() {
        registerAnimationCallback()
    }

    fun loadImageAnim(@DrawableRes id: Int) {
        val context = this.context
        // Null when the view's context is not itself a ComponentActivity, for example a wrapped
        // context.
        val activity = context as? ComponentActivity
        val request = ImageRequest.Builder(context)
            .data(id)
            .target(object : Target {
                override fun onSuccess(result: Drawable) {
                    // Goes through the overridden setImageDrawable, so the loaded drawable gets
                    // the autoPlay, repeat and callback setup.
                    setImageDrawable(result)
                }

                override fun onError(error: Drawable?) {
                }

                override fun onStart(placeholder: Drawable?) {
                }
            })
            .lifecycle(activity)
            .build()
        Coil.imageLoader(context).enqueue(request)
    }

    fun registerAnimationCallback(
        onAnimationStart: (Drawable) -> Unit = {},
        onAnimationEnd: (Drawable) -> Unit = {}
    ) {
        this.onAnimationStart = onAnimationStart
        this.onAnimationEnd = onAnimationEnd
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        initAnimDrawable()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        initAnimDrawable()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        initAnimDrawable()
    }

    fun start() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        (drawable as? AnimatedImageDrawable)?.start()
    }

    fun startAndShow() {
        visibility = VISIBLE
        start()
    }

    fun stop() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        (drawable as? AnimatedImageDrawable)?.stop()
    }

    fun stopAndGone() {
        stop()
        visibility = GONE
    }

}
