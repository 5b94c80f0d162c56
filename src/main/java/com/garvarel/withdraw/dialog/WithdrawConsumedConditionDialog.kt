/*
 * Displays the required consumed-gold count beside the user's live total and waits for one of two
 * outcomes. Closing reports false and dismisses. The operation button runs the video action, then
 * checks the latest user info against the requirement. The dialog reports true and dismisses only
 * if the requirement is met.
 */
package com.garvarel.withdraw.dialog

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.withdraw.databinding.DialogWithdrawConsumedConditionBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * @param requiredConsumedNum Int
 * @param resultBlock Function1<Boolean, Unit>
 * @param videoAction suspend Function0<Unit>
 */
class WithdrawConsumedConditionDialog(
    context: Context,
    private val requiredConsumedNum: Int,
    private val resultBlock: (Boolean) -> Unit,
    private val videoAction: suspend () -> Unit,
) : BaseAppDialog<DialogWithdrawConsumedConditionBinding>(context = context, nativeAdPosId = "native001", cancelable = false) {

    override fun initView() {
    }

    override fun initData() {
        // Set once, because the requirement is fixed for the life of the dialog.
        binding.tvRequiredConsumeNum.text = requiredConsumedNum.toString()

        val userInfoFlow = UserInfoManager.getInstance().observeUserInfo()
        // The collection runs in the owner's lifecycle scope, so the consumed-gold text keeps
        // updating for each emitted user info until that scope is cancelled.
        owner.lifecycleScope.launch {
            userInfoFlow.collect {
                binding.tvUserConsumedNum.text = it.totalConsumeGold.toString()
            }
        }
    }

    override fun initListener() {
        binding.ivClose.setOnThrottleClickListener {
            // Closing never re-checks the condition: it always reports false before dismissing.
            resultBlock(false)
            dismiss()
        }

        binding.ivOperation.setOnThrottleClickListener {
            lifecycleScope.launch {
                videoAction()
                // The check reads a snapshot only after the video action returns, and equal counts
                // pass: with a requirement of 100, a total of 100 reports true, while 80 leaves
                // the dialog open with no callback so the button can be pressed again.
                if (UserInfoManager.getInstance().getUserInfo().totalConsumeGold >= requiredConsumedNum) {
                    resultBlock(true)
                    dismiss()
                }
            }
        }
    }
}
