/*
 * A non-cancelable prompt shown before withdrawing that offers the super red packet task. Each of
 * its two buttons passes the user's choice to resultBlock and closes the dialog. A light image
 * rotates endlessly once the dialog is on screen.
 */
package com.garvarel.withdraw.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.animation.Animation
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.withdraw.databinding.DialogWithdrawSuperRedScanBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import com.misano.lib.ktx.widget.startRotateAnimation

/**
 * description：超级红包：提现前引导去做超级红包任务
 * @param resultBlock true：去做任务，false：放弃
 */
class WithdrawSuperRedScanDialog(
    context: Context,
    private val resultBlock: (Boolean) -> Unit
) : BaseAppDialog<DialogWithdrawSuperRedScanBinding>(context = context, cancelable = false) {

    override fun initView() {}

    override fun initData() {}

    override fun initListener() {
        // Not cancelable, so each button reports exactly one result before dismissing.
        binding.ivClose.setOnThrottleClickListener {
            resultBlock(false)
            dismiss()
        }

        // The throttled listener's default interval is 1000 ms, which guards against a quick
        // double tap reaching resultBlock twice.
        binding.ivOperation.setOnThrottleClickListener {
            resultBlock(true)
            dismiss()
        }
    }

    override fun onShow(dialog: DialogInterface) {
        super.onShow(dialog)
        // Started in onShow rather than initView, so the infinite rotation begins only when the
        // dialog is actually shown.
        binding.ivLight.startRotateAnimation(0f, 360f, 3000, Animation.INFINITE)
    }
}
