/*
 * Dialog with a close button and an action button: the action runs the caller's videoAction and
 * then dismisses, while close only dismisses.
 */
package com.garvarel.common.dialog

import android.content.Context
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.databinding.DialogDonateBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener

class DonateDialog(context: Context, private val videoAction: () -> Unit) :
    BaseAppDialog<DialogDonateBinding>(context) {
    override fun initData() {
    }

    override fun initView() {
    }

    override fun initListener() {
        binding.ivClose.setOnThrottleClickListener {
            dismiss()
        }
        binding.ivOperation.setOnThrottleClickListener {
            videoAction()
            dismiss()
        }
    }

}
