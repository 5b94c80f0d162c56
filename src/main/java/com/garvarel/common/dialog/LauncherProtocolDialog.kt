/*
 * Shows the launch-time protocol dialog, whose content text gets two clickable agreement links
 * that initView builds by layering one span after the other onto the same text. Touching outside
 * does not close it, so the user must pick a button. Confirm runs the optional callback and then
 * dismisses, while cancel opens a warning tip whose confirm exits the app.
 */
package com.garvarel.common.dialog

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.R
import com.garvarel.common.databinding.DialogLauncherProtocolBinding
import com.misano.lib.ktx.widget.clickThrottle
import com.misano.library.utils.AppManager
import textspan.applySpan

class LauncherProtocolDialog(
    private val context: Context,
    private val confirmCallback: (() -> Unit)? = null
) : BaseAppDialog<DialogLauncherProtocolBinding>(context, canceledOnTouchOutside = false) {

    override val dialogWidthPercent: Float = 0.928f

    override fun initData() {
    }

    override fun initView() {
        //设置超链接可跳转
        binding.tvDialogContent.movementMethod = LinkMovementMethod.getInstance()
        initUserAgreementSpan()
        // Runs after the user agreement span and reads back the text that call stored, so both
        // spans end up on the final text.
        initPrivacyAgreementSpan()
    }

    /**
     * 用户协议跳转链接
     */
    private fun initUserAgreementSpan() {
        val userAgreementSpan = UserAgreementLinkSpan(getString(R.string.protocol_user_agreement))
        binding.tvDialogContent.text = binding.tvDialogContent.text.applySpan(
            userAgreementSpan,
            getString(R.string.launcher_protocol_user_agreement_name),
        )
    }

    /**
     * 隐私协议跳转链接
     */
    private fun initPrivacyAgreementSpan() {
        val privacyAgreementSpan =
            PrivacyLinkSpan(getString(R.string.protocol_privacy_agreement))
        binding.tvDialogContent.text = binding.tvDialogContent.text.applySpan(
            privacyAgreementSpan,
            getString(R.string.launcher_protocol_privacy_agreement_name),
        )
    }

    override fun initListener() {
        binding.ivOperationConfirm.clickThrottle {
            // With no callback given, confirm only dismisses.
            confirmCallback?.invoke()
            dismiss()
        }
        binding.ivOperationCancel.clickThrottle {
            // This dialog is not dismissed here, so it stays open behind the tip if the user
            // chooses not to exit.
            CommonTipDialog(
                context,
                content = getString(R.string.launcher_protocol_warning_content),
                confirmText = getString(R.string.launcher_protocol_warning_exit),
                cancelText = getString(R.string.launcher_protocol_warning_think),
                confirmCallback = {
                    AppManager.getInstance().exitApp()
                },
            ).show()
        }
    }

    override val delayVisibleViewList: List<View>
        get() = listOf()
}
