package com.garvarel.common.dialog

import android.content.Context
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.databinding.DialogWechatAuthConfirmBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener

/**
 * Asks the user to bind WeChat. Confirm runs [confirmCallback] on this dialog, which closes it
 * when done; close only dismisses.
 */
class WeChatAuthConfirmDialog(
    context: Context,
    private val confirmCallback: WeChatAuthConfirmDialog.() -> Unit
) : BaseAppDialog<DialogWechatAuthConfirmBinding>(context) {

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListener() {
        binding.ivClose.setOnThrottleClickListener {
            dismiss()
        }
        binding.ivOperationConfirm.setOnThrottleClickListener {
            confirmCallback()
        }
    }
}
