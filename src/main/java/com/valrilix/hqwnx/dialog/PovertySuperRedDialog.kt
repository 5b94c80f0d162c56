/*
 * Non-cancelable dialog that the super red SDK drives through ISuperRedPrimaryDialog. showDialog
 * and dismissDialog act only when the showing state calls for it. The SDK takes the close and
 * operation views and handles their clicks. showSuperRedInfo fills in the amount, task and button
 * text for the current stage. The latest info is kept so the task line can be redrawn each time
 * the SDK's left-seconds flow emits.
 */
package com.valrilix.hqwnx.dialog

import android.content.Context
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.red.bean.SuperRedInfo
import com.garvarel.red.constant.SuperRedStage
import com.garvarel.red.core.SuperRedSdk
import com.garvarel.red.interfaces.ISuperRedPrimaryDialog
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.databinding.DialogPovertySuperRedBinding
import kotlinx.coroutines.launch

/**
 * description：超级红包：扶贫红包（活动页场景的弹窗），下载体验app或看视频后领取
 */
class PovertySuperRedDialog(context: Context) :
    BaseAppDialog<DialogPovertySuperRedBinding>(context = context, cancelable = false),
    ISuperRedPrimaryDialog {

    /** 最近一次显示的信息，体验倒计时变化时用它重新显示任务 */
    private var info: SuperRedInfo? = null

    override fun isDialogShowing(): Boolean {
        return isShowing
    }

    override fun showDialog() {
        // Guarded so a call while the dialog is already showing does nothing, just as dismiss is
        // guarded while hidden.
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
        // The task text follows the experience countdown while the dialog is alive.
        lifecycleScope.launch {
            // Collected in the dialog's lifecycleScope, so it stops when that scope ends.
            SuperRedSdk.leftSecondsFlow.collect {
                showTask()
            }
        }
    }

    // 关闭与操作的点击由超级红包SDK处理
    override fun initListener() {}

    override fun getCloseViewList(): List<View> {
        return listOf(binding.tvClose)
    }

    override fun getPrimaryOperationViewList(): List<View> {
        return listOf(binding.tvOperation)
    }

    override fun showSuperRedInfo(info: SuperRedInfo) {
        // Stored before showTask, which reads this field rather than the argument.
        this.info = info
        binding.tvAmount.text = info.amount
        showTask()
        binding.tvOperation.text = getString(
            when (info.stage) {
                SuperRedStage.VIDEO_AD -> R.string.poverty_super_red_operation_video_ad
                SuperRedStage.EXPERIENCE -> R.string.poverty_super_red_operation_experience
                SuperRedStage.AVAILABLE -> R.string.poverty_super_red_operation_available
                SuperRedStage.COMPLETE -> R.string.poverty_super_red_operation_complete
            }
        )
    }

    private fun showTask() {
        // Before the first showSuperRedInfo the field is null, so countdown emissions change
        // nothing.
        val info = info ?: return
        binding.tvTask.text = when (info.stage) {
            // A video task counts down its videos; otherwise the step is the download ad.
            SuperRedStage.VIDEO_AD -> if (info.isVideoTask) {
                getString(R.string.poverty_super_red_task_video, info.remainVideoNum)
            } else {
                getString(R.string.poverty_super_red_task_download)
            }

            // Reads the flow's current value directly, so the text matches the latest countdown
            // even when called from showSuperRedInfo.
            SuperRedStage.EXPERIENCE ->
                getString(R.string.poverty_super_red_task_experience, SuperRedSdk.leftSecondsFlow.value)

            SuperRedStage.AVAILABLE -> getString(R.string.poverty_super_red_task_available)
            SuperRedStage.COMPLETE -> getString(R.string.poverty_super_red_task_complete)
        }
    }
}
