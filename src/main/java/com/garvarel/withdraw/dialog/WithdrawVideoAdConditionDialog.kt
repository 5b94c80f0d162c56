/*
 * Non-cancelable dialog that shows how many video ads are needed before withdrawing, with live
 * progress, and reports a Boolean through resultBlock. The operation button runs the caller's
 * suspending videoAction, passing this dialog. Afterwards it checks the user's current ad count
 * against requiredVideoAdNum. Closing the dialog reports false.
 */
package com.garvarel.withdraw.dialog

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.withdraw.R
import com.garvarel.withdraw.databinding.DialogWithdrawVideoAdConditionBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * description："提现-看广告"条件不足弹窗
 */
class WithdrawVideoAdConditionDialog(
    context: Context,
    private val requiredVideoAdNum: Int,
    private val resultBlock: (Boolean) -> Unit,
    private val videoAction: suspend (WithdrawVideoAdConditionDialog) -> Unit
) :
    BaseAppDialog<DialogWithdrawVideoAdConditionBinding>(
        context = context,
        nativeAdPosId = "native001",
        cancelable = false
    ) {

    override fun initView() {}

    override fun initData() {
        // The required count is fixed when the dialog is built, so only the progress text below
        // changes.
        binding.tvRequiredVideoAdNum.text = getString(
            R.string.withdraw_video_ad_condition_required_video_ad_num,
            requiredVideoAdNum
        )

        // Keep the watched-ad progress in sync with the user info
        val userInfoFlow = UserInfoManager.getInstance().observeUserInfo()
        // Collected in the dialog's own lifecycle scope, so the progress text follows every user
        // info update while the dialog is shown and stops when it is dismissed.
        lifecycleScope.launch {
            userInfoFlow.collect { userInfo ->
                binding.tvVideoAdProgress.text =
                    getString(R.string.withdraw_video_ad_condition_progress, userInfo.todayVideoNum)
            }
        }
    }

    override fun initListener() {
        binding.ivClose.setOnThrottleClickListener {
            // The false result is sent before the dialog is dismissed.
            resultBlock(false)
            dismiss()
        }

        binding.ivOperation.setOnThrottleClickListener {
            lifecycleScope.launch {
                // Suspends until the caller's ad flow returns; any count change must happen before
                // this returns.
                videoAction(this@WithdrawVideoAdConditionDialog)

                // Reads a fresh snapshot rather than the collected flow value. With 3 required and
                // 2 watched, nothing happens and the dialog stays open for another try.
                if (UserInfoManager.getInstance().getUserInfo().todayVideoNum >= requiredVideoAdNum) {
                    resultBlock(true)
                    dismiss()
                }
            }
        }
    }
}
