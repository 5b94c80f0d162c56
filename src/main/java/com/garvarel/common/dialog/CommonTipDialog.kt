/*
 * Generic tip dialog with a title, scrollable content, and cancel, close and confirm controls. The
 * constructor fixes the texts, which controls are hidden and the callbacks. initData copies these
 * into the views, and initListener wires each control to run its callback before dismissing.
 * hideClose defaults to hideCancel and canceledOnTouchOutside defaults to cancelable, so setting
 * one flag also sets its partner. extra is passed to the base dialog as nativeAdPosId.
 */
package com.garvarel.common.dialog

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.animation.Animation
import androidx.annotation.DrawableRes
import androidx.core.view.isGone
import com.garvarel.basic.R
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.databinding.DialogCommonTipBinding
import com.misano.lib.ktx.widget.setCompoundDrawableResIds
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import com.misano.lib.ktx.widget.startRotateAnimation

class CommonTipDialog(
    context: Context,
    private val title: String = context.getString(R.string.common_tip),
    private val content: CharSequence,
    private val cancelText: String = context.getString(R.string.common_cancel),
    private val confirmText: String = context.getString(R.string.common_confirm),
    private val hideCancel: Boolean = false,
    private val hideClose: Boolean = hideCancel,
    @DrawableRes private val confirmDrawableStart: Int = 0,
    cancelable: Boolean = true,
    canceledOnTouchOutside: Boolean = cancelable,
    extra: String? = null,
    private val closeCallback: (() -> Unit)? = null,
    private val cancelCallback: () -> Unit = {},
    private val confirmCallback: () -> Unit = {}
) : BaseAppDialog<DialogCommonTipBinding>(context, nativeAdPosId = extra, cancelable = cancelable, canceledOnTouchOutside = canceledOnTouchOutside) {

    override fun initData() {
        binding.tvTitle.text = title
        binding.tvContent.text = content
        binding.tvOperationCancel.text = cancelText
        binding.tvOperationConfirm.text = confirmText
        binding.tvOperationConfirm.setCompoundDrawableResIds(confirmDrawableStart)
        binding.ivClose.isGone = hideClose
        binding.groupCancelOperation.isGone = hideCancel
    }


    override fun initListener() {
        binding.ivOperationCancel.setOnThrottleClickListener {
            cancelCallback()
            dismiss()
        }
        binding.ivClose.setOnThrottleClickListener {
            // A set closeCallback returns Unit, which is non-null, so cancelCallback runs here
            // only when no closeCallback was given.
            closeCallback?.invoke() ?: cancelCallback()
            dismiss()
        }
        binding.ivOperationConfirm.setOnThrottleClickListener {
            confirmCallback()
            dismiss()
        }
    }

    override fun initView() {
        // Lets long content scroll inside the text view instead of being cut off.
        binding.tvContent.movementMethod = ScrollingMovementMethod.getInstance()
        // Posting waits until the view is attached before the spin starts. The spin is one full
        // turn every 3000 ms, repeated forever.
        binding.ivLight.post { binding.ivLight.startRotateAnimation(0f, 360f, 3000, Animation.INFINITE) }
    }
}
