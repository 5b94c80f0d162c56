/*
 * A non-cancelable dialog that implements ISuperRedPrimaryDialog for the withdraw flow, so it can
 * be shown, dismissed and filled through that interface. It exposes its close and operation views
 * through the two list getters. showSuperRedInfo maps the current SuperRedStage onto three step
 * indicators and an operation label. initData keeps the experience step's text in line with
 * SuperRedSdk's countdown flow.
 */
package com.garvarel.withdraw.dialog

import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.red.bean.SuperRedInfo
import com.garvarel.red.constant.SuperRedStage
import com.garvarel.red.core.SuperRedSdk
import com.garvarel.red.interfaces.ISuperRedPrimaryDialog
import com.garvarel.withdraw.R
import com.garvarel.withdraw.databinding.DialogWithdrawSuperRedDownloadBinding
import com.misano.lib.ktx.widget.startRotateAnimation
import kotlinx.coroutines.launch

/**
 * description：超级红包：下载体验app（提现场景的主弹窗）
 */
class WithdrawSuperRedDownloadDialog(context: Context) :
    BaseAppDialog<DialogWithdrawSuperRedDownloadBinding>(context = context, cancelable = false),
    ISuperRedPrimaryDialog {

    override fun isDialogShowing(): Boolean {
        return isShowing
    }

    /**
     * Guarded so a repeated show request does not call show() on a dialog that is already visible;
     * dismissDialog is guarded the same way for a hidden one.
     */
    override fun showDialog() {
        if (!isShowing) {
            show()
        }
    }

    override fun dismissDialog() {
        if (isShowing) {
            dismiss()
        }
    }

    override fun initView() {}

    override fun initData() {
        // The experience step's text follows the remaining seconds while the dialog is alive.
        lifecycleScope.launch {
            // Only this flow sets tvStepExperience's text; showSuperRedInfo changes that view's
            // enabled and selected state but never its text, so the two do not overwrite each
            // other. Collection ends when lifecycleScope is cancelled.
            SuperRedSdk.leftSecondsFlow.collect { seconds ->
                binding.tvStepExperience.text =
                    getString(R.string.withdraw_super_red_step_experience, seconds)
            }
        }
    }

    // 关闭与操作的点击由超级红包SDK处理
    override fun initListener() {}

    override fun getCloseViewList(): List<View> {
        return listOf(binding.ivClose)
    }

    override fun getPrimaryOperationViewList(): List<View> {
        return listOf(binding.ivOperation)
    }

    override fun showSuperRedInfo(info: SuperRedInfo) {
        with(binding) {
            tvAmount.text = info.amount
            // A step is done once the stage has passed it; the current step spins.
            markStep(ivStepVideoAd, tvStepVideoAd, info.stage, SuperRedStage.VIDEO_AD)
            markStep(ivStepExperience, tvStepExperience, info.stage, SuperRedStage.EXPERIENCE)
            markStep(ivStepAvailable, tvStepAvailable, info.stage, SuperRedStage.AVAILABLE)
            // The when is an expression with no else branch, so it must stay exhaustive over
            // SuperRedStage; a new stage needs its own label here before the code compiles.
            tvOperation.text = getString(
                when (info.stage) {
                    SuperRedStage.VIDEO_AD -> R.string.withdraw_super_red_operation_download
                    SuperRedStage.EXPERIENCE -> R.string.withdraw_super_red_operation_experience
                    SuperRedStage.AVAILABLE -> R.string.withdraw_super_red_operation_available
                    SuperRedStage.COMPLETE -> R.string.withdraw_super_red_operation_complete
                }
            )
        }
    }

    /**
     * Relies on SuperRedStage's ordering. Example with stage EXPERIENCE: the VIDEO_AD step is
     * enabled and selected (passed), the EXPERIENCE step is enabled, not selected and spinning,
     * and the AVAILABLE step is disabled and still. Enabled and selected together give three
     * looks: past, current and future.
     */
    private fun markStep(icon: View, text: View, stage: SuperRedStage, step: SuperRedStage) {
        icon.isEnabled = stage >= step
        text.isEnabled = stage >= step
        icon.isSelected = stage > step
        text.isSelected = stage > step
        // A rotation is restarted on every call for the current step, and any other step's
        // animation is cleared, so an icon stops spinning once the stage moves past it.
        if (stage == step) {
            icon.startRotateAnimation(0f, 360f, duration = 1000, repeatCount = Animation.INFINITE)
        } else {
            icon.clearAnimation()
        }
    }
}
