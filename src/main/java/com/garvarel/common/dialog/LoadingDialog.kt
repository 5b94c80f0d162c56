/*
 * Provides a loading dialog with a replaceable icon and text, plus top-level helpers that track
 * one shared instance through a single reference. showLoadingDialog dismisses any previous dialog
 * before creating and showing a new one, and dismissLoadingDialog closes it and clears the
 * reference. Outside taps are off by default and are turned on ten seconds after initData runs,
 * and the icon spins while the dialog is shown.
 */
package com.garvarel.common.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.animation.Animation
import androidx.annotation.DrawableRes
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.R
import com.garvarel.common.databinding.DialogLoadingBinding
import com.misano.lib.ktx.widget.startRotateAnimation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Description: 全局加载弹框
 */
class LoadingDialog(
    context: Context,
    @DrawableRes private var iconResId: Int = R.drawable.icon_loading_ball,
    private var loadingContent: String = context.getString(com.garvarel.basic.R.string.common_loading),
    canceledOnTouchOutside: Boolean = false,
) : BaseAppDialog<DialogLoadingBinding>(
    context = context,
    themeResId = com.garvarel.basic.R.style.CrossFadeDialogStyle,
    canceledOnTouchOutside = canceledOnTouchOutside
) {

    override val dialogWidthPercent: Float = 0.4f

    override fun initView() {
        binding.ivLoadingIcon.setImageResource(iconResId)
        binding.tvLoadingContent.text = loadingContent
    }

    override fun initData() {
        //10秒后允许点击Dialog任意位置直接消失
        lifecycleScope.launch {
            delay(10000)
            setDialogCancelable(true)
        }
    }

    override fun initListener() {
    }

    /**
     * 更改加载内容
     */
    fun updateLoadingContent(content: String) {
        this.loadingContent = content
        // Stores the new text as well as showing it.
        binding.tvLoadingContent.text = loadingContent
    }

    fun updateLoadingIcon(@DrawableRes iconResId: Int) {
        this.iconResId = iconResId
        binding.ivLoadingIcon.setImageResource(this.iconResId)
    }

    override val delayVisibleViewList: List<View>
        get() = listOf()

    override fun onShow(dialog: DialogInterface) {
        super.onShow(dialog)
        // Turns once from 0 to 360 degrees every 1000 ms and repeats without end; it starts in
        // onShow, so it runs once the dialog is on screen.
        binding.ivLoadingIcon.startRotateAnimation(0f, 360f, 1000L, Animation.INFINITE)
    }
}

/**
 * The loading dialog on screen, shared by [showLoadingDialog] and [dismissLoadingDialog].
 */
private var globalLoadingDialog: LoadingDialog? = null

/**
 * 显示全局加载弹框，已显示的先关闭
 */
fun showLoadingDialog(context: Context, cancelable: Boolean = false) {
    globalLoadingDialog?.dismiss()
    globalLoadingDialog = LoadingDialog(context, canceledOnTouchOutside = cancelable).apply { show() }
}

/**
 * 关闭全局加载弹框
 */
fun dismissLoadingDialog() {
    globalLoadingDialog?.dismiss()
    // Clearing the reference makes a repeated call do nothing.
    globalLoadingDialog = null
}
