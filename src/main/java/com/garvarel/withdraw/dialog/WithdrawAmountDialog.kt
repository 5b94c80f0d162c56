/*
 * Shows a full-width dialog pinned to the top of the screen with a withdrawal amount and a
 * notification banner that slides in, stays, slides out and is then hidden. initData formats the
 * amount once and writes it into both the banner text, together with the app version name, and the
 * amount view. onShow starts a coroutine that animates the bottom margin of the spacer above the
 * banner from 100 to 0, waits, animates it back to 100, and then hides the notification group.
 * Clicking the operation icon dismisses the dialog.
 */
package com.garvarel.withdraw.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.basic.util.AppInfoProvider
import com.garvarel.withdraw.R
import com.garvarel.withdraw.databinding.DialogWithdrawAmountBinding
import com.misano.lib.ktx.widget.setBottomMargin
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import numberformat.floatToInt
import numberformat.formatAmount

/**
 * 提现操作弹窗
 * @property amount 金额
 */
class WithdrawAmountDialog(context: Context, private val amount: Float) :
    BaseAppDialog<DialogWithdrawAmountBinding>(
        context,
        themeResId = com.garvarel.basic.R.style.NoAnimDialogStyle,
        nativeAdPosId = "native001"
    ) {

    // 宽度百分比 (0.0-1.0，1.0表示全屏宽度)
    override val dialogWidthPercent: Float = 1f

    // 使用Gravity常量设置对齐方式
    override val dialogGravity: Int = Gravity.TOP

    override fun initView() {
    }

    /**
     * Converts the animator's current float to an int with floatToInt and uses it as the spacer's
     * bottom margin, so halfway through 100f to 0f the margin is about 50.
     */
    private fun animateSpaceTopDown(animator: ValueAnimator) {
        val value = (animator.animatedValue as Float).floatToInt()
        binding.spaceNotificationTop.setBottomMargin(value)
    }

    /**
     * Does the same margin update as the slide-in handler; only the direction of the animator that
     * calls it differs.
     */
    private fun animateSpaceTopUp(animator: ValueAnimator) {
        val value = (animator.animatedValue as Float).floatToInt()
        binding.spaceNotificationTop.setBottomMargin(value)
    }

    private fun startNotificationAnim() {
        lifecycleScope.launch {
            // The first animator starts from this value and the second ends on it, so the margin
            // goes back to where it started.
            val shortH = 100f
            ValueAnimator.ofFloat(shortH, 0f).apply {
                duration = 500
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    animateSpaceTopDown(it)
                }
            }.start()

            // start() does not suspend, so this delay also covers the 500 ms slide-in, which
            // leaves the banner fully in place for about 3000 ms.
            delay(3500)

            ValueAnimator.ofFloat(0f, shortH).apply {
                duration = 500
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener {
                    animateSpaceTopUp(it)
                }
            }.start()

            // Waits for the 500 ms slide-out to finish so the group is hidden only after the
            // margin is back at 100.
            delay(500)

            binding.groupNotification.visibility = View.GONE
        }
    }

    override fun initData() {
        // The same formatted string fills both the banner text and the amount view, so the two
        // always show the same amount.
        val strAmount = amount.toString().formatAmount()
        binding.tvNotificationDescSuffix.text = getString(
            R.string.withdraw_amount_notification_desc_suffix,
            AppInfoProvider.getVersionName(),
            strAmount
        )
        binding.tvAmount.text = strAmount
    }

    override fun initListener() {
        binding.ivOperation.setOnThrottleClickListener {
            dismiss()
        }
    }

    override fun onShow(dialog: DialogInterface) {
        super.onShow(dialog)
        // Each time the dialog is shown, a new slide-in, wait and slide-out sequence is launched.
        startNotificationAnim()
    }

}
