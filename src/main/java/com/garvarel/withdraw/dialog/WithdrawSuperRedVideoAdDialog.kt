/*
 * Shows a non-cancelable three-step progress strip (start, video ad, available) for a super red
 * packet, filled in by showSuperRedInfo. The ISuperRedPrimaryDialog methods let callers query,
 * show and dismiss it. showSuperRedInfo first disables every step view, then marks the start step
 * done and the video step in progress. Only when the stage reaches AVAILABLE does it finish the
 * video step and enable the last one. playDoingAnim and stopDoingAnim pair the icon's selected
 * state with starting or clearing its rotation.
 */
package com.garvarel.withdraw.dialog

import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.red.bean.SuperRedInfo
import com.garvarel.red.constant.SuperRedStage
import com.garvarel.red.interfaces.ISuperRedPrimaryDialog
import com.garvarel.withdraw.R
import com.garvarel.withdraw.databinding.DialogWithdrawSuperRedVideoAdBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import com.misano.lib.ktx.widget.startRotateAnimation

/**
 * description：超级红包：看广告
 */
class WithdrawSuperRedVideoAdDialog(context: Context) :
    BaseAppDialog<DialogWithdrawSuperRedVideoAdBinding>(context = context, cancelable = false),
    ISuperRedPrimaryDialog {

    override fun isDialogShowing(): Boolean {
        return isShowing
    }

    /**
     * Calls show() only while hidden, so repeated calls do not show the dialog again.
     */
    override fun showDialog() {
        if (!isShowing) {
            show()
        }
    }

    /**
     * Calls dismiss() only while visible, so extra calls do nothing.
     */
    override fun dismissDialog() {
        if (isShowing) {
            dismiss()
        }
    }

    override fun initView() {}

    override fun initData() {
        // The nickname is read once here and is not refreshed while the dialog stays open.
        binding.tvNickname.text = UserInfoManager.getInstance().getNickname()
    }

    override fun getCloseViewList(): List<View> {
        return listOf(binding.ivClose)
    }

    override fun getPrimaryOperationViewList(): List<View> {
        return listOf(binding.ivOperation)
    }

    override fun initListener() {
        // Closing only dismisses the dialog and reports no result from this class.
        binding.ivClose.setOnThrottleClickListener { dismiss() }
    }

    override fun showSuperRedInfo(info: SuperRedInfo) {
        with(binding) {
            for (step in listOf(
                ivStepStart,
                tvStepStart,
                ivStepVideoAd,
                tvStepVideoAd,
                ivStepAvailable,
                tvStepAvailable
            )) {
                // Steps not reached yet stay disabled; the lines below enable the reached ones.
                step.isEnabled = false
            }

            // The start step is always shown as finished, whatever the stage.
            tvStepStart.isEnabled = true
            tvStepStart.isSelected = true
            stopDoingAnim(ivStepStart)

            tvStepVideoAd.isEnabled = true
            tvStepVideoAd.isSelected = false
            // By default the video step is in progress: enabled, unselected and spinning.
            playDoingAnim(ivStepVideoAd)

            tvLeftVideoNums.visibility = View.VISIBLE
            // remainVideoNum is formatted into the counter, for example 2 left, and shows only
            // while the stage is below AVAILABLE.
            tvLeftVideoNums.text =
                getString(R.string.withdraw_super_red_left_video_ad_num, info.remainVideoNum)
            tvOperation.text = getString(R.string.withdraw_super_red_operation_video_ad)

            // This relies on SuperRedStage values being ordered. Below AVAILABLE, the last step
            // stays disabled from the reset loop. At or past it, the spinner stops, the counter
            // hides and the button text changes.
            if (info.stage >= SuperRedStage.AVAILABLE) {
                tvStepVideoAd.isSelected = true
                stopDoingAnim(ivStepVideoAd)

                tvLeftVideoNums.visibility = View.GONE

                // ivStepAvailable never spins here; the call is used to enable and select it.
                stopDoingAnim(ivStepAvailable)
                tvStepAvailable.isEnabled = true
                tvStepAvailable.isSelected = true

                tvOperation.text = getString(R.string.withdraw_super_red_operation_available)
            }
        }
    }

    /**
     * Spins the view from 0 to 360 degrees every 1000 ms without end, until stopDoingAnim clears
     * the animation. The returned view is unused here.
     */
    private fun playDoingAnim(view: View): View {
        view.isEnabled = true
        view.isSelected = false
        view.startRotateAnimation(0f, 360f, duration = 1000, repeatCount = Animation.INFINITE)
        return view
    }

    /**
     * Marks the step icon as done: enabled, selected and still.
     */
    private fun stopDoingAnim(view: View): View {
        view.isEnabled = true
        view.isSelected = true
        view.clearAnimation()
        return view
    }
}
