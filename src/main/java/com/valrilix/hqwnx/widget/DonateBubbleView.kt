/*
 * Runs a floating donate bubble that bobs up and down, flies toward a target view when received
 * and then shows a countdown before its label returns to the drop prompt. attachLifecycleOwner
 * must be called first: it stores the owner whose scope runs both the countdown and the user-info
 * collector, and without it startCoolingTimer does nothing. A non-null coolingTimerJob marks the
 * cooling period, while isFlying and isFloating control when the float animation may restart.
 */
package com.valrilix.hqwnx.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppView
import com.garvarel.common.interfaces.UserInfoManager
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.databinding.ViewDonateBubbleBinding
import com.misano.lib.flow.timerDown
import com.misano.lib.ktx.widget.startTranslateAnimation
import com.misano.lib.ktx.widget.startTranslateAnimationWithCallbacks
import config.ConfigManager
import util.ViewPositionUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Random

class DonateBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseAppView<ViewDonateBubbleBinding>(context, attrs, defStyleAttr) {

    private var owner: LifecycleOwner? = null
    private var coolingTimerJob: Job? = null
    private var isFloating: Boolean = false

    internal var isFlying = false
        set(value) {
            field = value
        }

    /**
     * Locks on the view and cancels any earlier job before storing the new one, so only one
     * countdown runs at a time; passing null ends cooling.
     */
    internal fun setCoolingTimerJob(job: Job?) {
        synchronized(this) {
            coolingTimerJob?.cancel()
            coolingTimerJob = job
        }
    }

    private fun startCoolingTimer() {
        val lifecycleOwner = owner ?: return
        this.setCoolingTimerJob(lifecycleOwner.lifecycleScope.launch {
            // Each value is shown with an S suffix; once it reaches zero or below, the prompt text
            // returns and the job clears itself, so isCooling turns false.
            timerDown(15).collect { downTime ->
                binding.tvDonateName.text = " ${downTime}S "
                if (downTime <= 0) {
                    binding.tvDonateName.text = context.getString(R.string.drop_cat_food)
                    setCoolingTimerJob(null)
                }
            }
        })
    }


    internal fun startFloatAnim() {
        // The guard keeps a running infinite animation from being restarted.
        if (isFloating) return
        this.startTranslateAnimation(
            0f, 0f,
            -0.2f, 0.2f,
            5000,
            Animation.INFINITE, Animation.REVERSE,
            startOffset = (Random().nextInt(500) + 500).toLong(),
            interpolator = AccelerateDecelerateInterpolator()
        )
        isFloating = true
    }

    internal fun updateDailyLimited() {
        // Stops the float, clears the flag so a later call can restart it, and ends any countdown
        // so the limit text is not overwritten.
        clearAnimation()
        isFloating = false
        setCoolingTimerJob(null)
        binding.tvDonateName.text = context.getString(R.string.daily_limited)
    }

    /**
     * 启动接收飞翔动画
     */
    suspend fun startReceiveFlyAnim(target: View) {
        this.startTranslateAnimationWithCallbacks(
            fromXValue = 0F,
            toXValue = ViewPositionUtils.offsetX(this, target).toFloat() / this.width,
            fromYValue = 0F,
            toYValue = ViewPositionUtils.offsetY(this, target).toFloat() / this.height,
            duration = 1000,
            onEnd = {
                startFloatAnim()
                startCoolingTimer()
            }
        )
        // Clearing the flag lets the onEnd call to startFloatAnim pass its guard.
        isFloating = false
        isFlying = true
        // This matches the 1000 ms flight, so user-info updates do not restart the float
        // mid-flight.
        delay(1000)
        isFlying = false
    }

    fun attachLifecycleOwner(owner: LifecycleOwner) {
        this.owner = owner
        owner.lifecycle.addObserver(this)

        startFloatAnim()

        val userInfoFlow = UserInfoManager.getInstance().observeUserInfo()
        owner.lifecycleScope.launch {
            userInfoFlow.collect {
                // At or above the configured daily limit the bubble is frozen; below it the float
                // resumes, and the prompt is set only outside a countdown.
                if (it.dailyReceiveFloatingNum >= ConfigManager.getInstance().getDailyFloatingLimit()) {
                    updateDailyLimited()
                } else {
                    if (!isFlying) {
                        startFloatAnim()
                    }
                    if (!isCooling()) {
                        binding.tvDonateName.text = context.getString(R.string.drop_cat_food)
                    }
                }
            }
        }

    }

    fun isCooling(): Boolean {
        return coolingTimerJob != null
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Cancels a countdown still running when the owner is destroyed.
        setCoolingTimerJob(null)
    }
}
