/*
 * Full-width, non-cancelable dialog that runs a timed sequence as soon as it is shown. It displays
 * the paying group for 3 seconds, swaps it for the success group for another 3 seconds, then
 * dismisses itself, about 6 seconds in all. It has no listeners, so nothing can interrupt the
 * sequence.
 */
package com.garvarel.withdraw.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.withdraw.databinding.DialogWithdrawSuccessBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * <p>
 * 提现成功
 *
 */
class WithdrawSuccessDialog(
    context: Context
) : BaseAppDialog<DialogWithdrawSuccessBinding>(context = context, cancelable = false) {

    override fun initView() {

    }

    override fun initData() {
    }

    override fun initListener() {

    }

    /**
     * 1.0f gives the dialog the full available width.
     */
    override val dialogWidthPercent: Float
        get() = 1.0f

    private fun startAnim() {
        lifecycleScope.launch {
            binding.groupPaying.visibility = View.VISIBLE
            delay(3000)
            // The success group is made visible before the paying group is hidden, so there is
            // never a moment with neither group showing.
            binding.groupSuccess.visibility = View.VISIBLE
            binding.groupPaying.visibility = View.GONE
            delay(3000)
            dismiss()
        }
    }

    override fun onShow(dialog: DialogInterface) {
        super.onShow(dialog)
        startAnim()
    }
}
