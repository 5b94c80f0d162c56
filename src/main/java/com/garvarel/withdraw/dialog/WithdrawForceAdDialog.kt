/*
 * Shows the withdrawal amount and plays a Lottie animation when the dialog appears. When the
 * animation ends, it waits half a second, plays a sound, requests a rewarded video ad, stores the
 * ad's return value and dismisses. The result callback fires from onDismiss, so it receives
 * whatever videoResult holds at dismissal, or null if the ad call has not yet returned.
 */
package com.garvarel.withdraw.dialog

import android.animation.Animator
import android.content.Context
import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.R
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.constant.VideoAdTypeEnum
import com.garvarel.common.interfaces.AdSdkProvider
import com.garvarel.common.util.SoundPlayerUtil
import com.garvarel.withdraw.R as WithdrawR
import com.garvarel.withdraw.bean.WithdrawConfigVo
import com.garvarel.withdraw.databinding.DialogWithdrawForceAdBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 提现弹窗
 */
class WithdrawForceAdDialog(
    context: Context,
    val data: WithdrawConfigVo,
    private val result: (result: CommonRewardVo?) -> Unit,
) : BaseAppDialog<DialogWithdrawForceAdBinding>(context) {

    /**
     * Stays null until the ad call assigns it. onDismiss reads it, so its value at dismissal is
     * what the caller receives.
     */
    var videoResult: CommonRewardVo? = null

    override fun initView() {
    }

    override fun initData() {
        binding.tvAmount.text = getString(WithdrawR.string.withdraw_force_ad_amount, data.withdrawAmountDisplay)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whatever triggered it, so the callback is the single exit point
        // for the ad result.
        result(videoResult)
    }

    override fun onShow(dialog: DialogInterface) {
        super.onShow(dialog)

        binding.ivLottieAnim.apply {
            addAnimatorListener(object : Animator.AnimatorListener {

                override fun onAnimationStart(animation: Animator) {

                }

                // Only the end of the animation starts the ad flow. Start, cancel and repeat are
                // left empty, so a cancelled animation never shows the ad.
                override fun onAnimationEnd(animation: Animator) {
                    lifecycleScope.launch {
                        delay(500)
                        SoundPlayerUtil.play(activity, WithdrawR.raw.launch_withdraw)
                        // 显示广告
                        videoResult = AdSdkProvider.getInstance().watchVideoAd(
                            activity,
                            VideoAdTypeEnum.WITHDRAW_PREPOSE_VIDEO,
                            "rv007",
                            data.id,
                            getString(R.string.reward_video_ad_shown_popup_content_withdraw)
                        )
                        // Dismissing only after the assignment makes onDismiss pass the ad's
                        // result rather than null.
                        dismiss()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })

            playAnimation()
        }

    }

    override fun initListener() {
    }
}
