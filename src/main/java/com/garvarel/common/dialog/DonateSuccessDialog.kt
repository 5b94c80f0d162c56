/*
 * Shows a donation success result: the amount is displayed negated, the close button only
 * dismisses, and the operation button runs the supplied video action before dismissing.
 */
package com.garvarel.common.dialog

import android.annotation.SuppressLint
import android.content.Context
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.databinding.DialogDonateSuccessBinding
import com.misano.lib.ktx.widget.clickThrottle

class DonateSuccessDialog(
    context: Context,
    private val donateNum: Int,
    private val videoAction: () -> Unit
) : BaseAppDialog<DialogDonateSuccessBinding>(context) {
    override fun initView() {
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // The sign is flipped for display, so a donateNum of -50 shows as "50".
        binding.tvDonateNum.text = "${donateNum * -1}"
    }

    override fun initListener() {
        binding.ivClose.clickThrottle {
            dismiss()
        }
        binding.ivOperation.clickThrottle {
            videoAction.invoke()
            dismiss()
        }
    }
}
