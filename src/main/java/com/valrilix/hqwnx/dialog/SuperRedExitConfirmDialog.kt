/*
 * Non-cancelable confirm dialog that the super red SDK shows and hides through
 * ISuperRedExitConfirmDialog. It supplies only the exit view as close and the convert-to-video
 * view as the primary operation; the SDK handles their clicks.
 */
package com.valrilix.hqwnx.dialog

import android.content.Context
import android.view.View
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.red.interfaces.ISuperRedExitConfirmDialog
import com.valrilix.hqwnx.databinding.DialogSuperRedExitConfirmBinding

/**
 * description：超级红包：放弃任务前的确认，可改为看视频领取
 */
class SuperRedExitConfirmDialog(context: Context) :
    BaseAppDialog<DialogSuperRedExitConfirmBinding>(context = context, cancelable = false),
    ISuperRedExitConfirmDialog {

    override fun showDialog() {
        // Show and dismiss check isShowing first, so a repeated call does nothing.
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

    override fun initData() {}

    // 两个按钮的点击由超级红包SDK处理
    override fun initListener() {}

    override fun getCloseViewList(): List<View> {
        return listOf(binding.tvExit)
    }

    override fun getPrimaryOperationViewList(): List<View> {
        return listOf(binding.tvConvertVideo)
    }
}
