/*
 * Shows a dialog the user cannot cancel that gates withdrawal on a daily clock-in count. It shows
 * the required count and keeps the progress text current by collecting the user-info flow. It
 * reports the outcome through resultBlock: false when closed, and true only after videoAction
 * finishes and the current dailyClockNum has reached requiredClockNum. If the count is still
 * short, the dialog stays open and reports nothing, so the user can press the operation icon
 * again.
 */
package com.garvarel.withdraw.dialog

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.withdraw.R
import com.garvarel.withdraw.databinding.DialogWithdrawClockConditionBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * 提现打卡条件达成弹窗
 * @param context 上下文
 * @param requiredClockNum 需要的打卡个数
 * @param resultBlock 打卡完成结果
 * @param videoAction 激励视频操作
 */
class WithdrawClockConditionDialog(
    context: Context,
    private val requiredClockNum: Int,
    private val resultBlock: (Boolean) -> Unit,
    private val videoAction: suspend WithdrawClockConditionDialog.() -> Unit,
) : BaseAppDialog<DialogWithdrawClockConditionBinding>(
    context = context,
    nativeAdPosId = "native001",
    cancelable = false
) {
    override fun initView() {
    }

    override fun initData() {
        binding.tvRequiredClockNum.text = getString(R.string.withdraw_clock_condition_required_clock_num, requiredClockNum)
        val userInfoFlow = UserInfoManager.getInstance().observeUserInfo()
        // The collection runs in owner's lifecycleScope rather than the dialog's own, so it is
        // tied to that owner's lifecycle.
        owner.lifecycleScope.launch {
            userInfoFlow.collect { userInfo ->
                binding.tvClockProgress.text = getString(R.string.withdraw_clock_condition_progress, userInfo.dailyClockNum, requiredClockNum)
            }
        }
    }

    override fun initListener() {
        binding.ivClose.setOnThrottleClickListener {
            resultBlock(false)
            dismiss()
        }

        binding.ivOperation.setOnThrottleClickListener {
            // Each throttled click launches its own coroutine, which suspends until videoAction
            // returns.
            lifecycleScope.launch {
                videoAction(this@WithdrawClockConditionDialog)
                // Reads the latest user info rather than the last flow value; with 3 required, a
                // count of 2 keeps the dialog open, while a count of 3 passes because the check
                // uses >=.
                if (UserInfoManager.getInstance().getUserInfo().dailyClockNum >= requiredClockNum) {
                    resultBlock(true)
                    dismiss()
                }
            }
        }

    }

}
