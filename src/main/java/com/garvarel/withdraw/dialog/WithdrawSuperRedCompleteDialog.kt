/*
 * Dialog with a rotating light effect, started each time it is shown. The close button and the
 * operation button behave the same: each just dismisses, with no callback or result to the caller.
 */
package com.garvarel.withdraw.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.animation.Animation
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.withdraw.databinding.DialogWithdrawSuperRedCompleteBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import com.misano.lib.ktx.widget.startRotateAnimation

class WithdrawSuperRedCompleteDialog(context: Context) : BaseAppDialog<DialogWithdrawSuperRedCompleteBinding>(context) {


    override fun initView() {

    }

    override fun initData() {
    }

    override fun initListener() {
        binding.ivClose.setOnThrottleClickListener {
            dismiss()
        }

        binding.ivOperation.setOnThrottleClickListener {
            dismiss()
        }
    }

    override fun onShow(dialog: DialogInterface) {
        super.onShow(dialog)
        // Rotates the light image from 0 to 360 degrees with 3000 passed as the duration. The
        // repeat value Animation.INFINITE keeps it spinning while the dialog is shown.
        binding.ivLight.startRotateAnimation(0f, 360f, 3000, Animation.INFINITE)
    }
}
