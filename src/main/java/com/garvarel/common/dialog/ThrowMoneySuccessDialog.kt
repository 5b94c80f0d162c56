/*
 * Shows a money throw success dialog with the thrown amount, and tapping its content container
 * dismisses it. Each time it is shown, it registers an animator listener, starts the animation and
 * plays a sound together. The light image appears and begins spinning once the animation reports
 * its start.
 */
package com.garvarel.common.dialog

import android.animation.Animator
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.animation.Animation
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.R
import com.garvarel.common.databinding.DialogThrowMoneySuccessBinding
import com.garvarel.common.util.SoundPlayerUtil
import com.misano.lib.ktx.widget.startRotateAnimation

class ThrowMoneySuccessDialog(
    context: Context,
    private val money: Int,
) : BaseAppDialog<DialogThrowMoneySuccessBinding>(context) {

    /**
     * The lazy delegate builds the dismiss lambda once, so every read of onClickContentContainer
     * returns the same instance.
     */
    private val onClickContentContainerLazy by lazy { { _: View -> dismiss() } }
    override val onClickContentContainer: (view: View) -> Unit
        get() = onClickContentContainerLazy

    override fun initView() {
        binding.tvThrowAmount.text = "$money"
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun onShow(dialog: DialogInterface) {
        super.onShow(dialog)

        // Registered before playAnimation so that onAnimationStart is not missed.
        binding.ivLottieAnim.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                binding.ivLight.visibility = View.VISIBLE
                // One turn every 3000 ms, repeating indefinitely.
                binding.ivLight.startRotateAnimation(0f, 360f, 3000L, Animation.INFINITE)
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        binding.ivLottieAnim.playAnimation()
        SoundPlayerUtil.play(
            getContext(),
            R.raw.throw_money_mp3
        )
    }
}
