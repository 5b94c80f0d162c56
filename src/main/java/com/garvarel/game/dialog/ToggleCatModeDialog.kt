/*
 * Shows a confirm popup for switching cat mode, where toFortuneMode decides in initView which
 * title image, animation, image asset folder and tip text are used. Tapping the toggle button runs
 * the suspending videoAction in the dialog's lifecycleScope and dismisses only when it returns
 * true. The close button dismisses directly. onShow starts the cat animation, an endless light
 * rotation and a shaking finger hint.
 */
package com.garvarel.game.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.game.R
import com.garvarel.game.databinding.DialogToggleCatModeBinding
import com.misano.lib.ktx.widget.loadImage
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import com.misano.lib.ktx.widget.startRotateAnimation
import com.misano.lib.ktx.widget.startTranslateAnimation
import kotlinx.coroutines.launch

class ToggleCatModeDialog(
    context: Context,
    private val toFortuneMode: Boolean,
    // 返回true时关闭弹窗
    private val videoAction: suspend () -> Boolean
) : BaseAppDialog<DialogToggleCatModeBinding>(
    context,
    nativeAdPosId = "native002"
) {
    override fun initView() {
        if (toFortuneMode) {
            // 显示文案
            binding.ivCatTitle.loadImage(R.drawable.icon_game_cat_title_fortune)
            // Each branch sets the animation and its asset folder together, so the fortune and
            // consume animations each point at their own folder.
            binding.ivCatAnim.setAnimation(R.raw.fortune_cat)
            binding.ivCatAnim.imageAssetsFolder = "FortuneCat"
            binding.tvTipContent.text = getString(R.string.game_toggle_bubble_fortune)
        } else {
            binding.ivCatTitle.loadImage(R.drawable.icon_game_cat_title_consume)
            binding.ivCatAnim.setAnimation(R.raw.consume_cat)
            binding.ivCatAnim.imageAssetsFolder = "ConsumeCat"
            binding.tvTipContent.text =getString(R.string.game_toggle_bubble_consume)
        }
    }

    override fun initData() {

    }

    override fun initListener() {
        binding.ivClose.setOnThrottleClickListener {
            dismiss()
        }
        binding.ivToggleOperation.setOnThrottleClickListener {
            // While the action suspends, the dialog stays open. A false result leaves it open so
            // the user can tap again.
            lifecycleScope.launch {
                if (!videoAction.invoke()) return@launch
                dismiss()
            }
        }
    }

    override fun onShow(dialog: DialogInterface) {
        super.onShow(dialog)
        binding.ivCatAnim.playAnimation()
        binding.ivLight.startRotateAnimation(0f, 360f, 4000L, Animation.INFINITE)
        // CycleInterpolator(3f) makes each 1000 ms run swing back and forth three times, and the
        // run repeats endlessly in reverse mode.
        binding.ivToggleFinger.startTranslateAnimation(
            -0.2f, 0f, 0f, 0f, 1000L, Animation.INFINITE, Animation.REVERSE,
            interpolator = CycleInterpolator(3f)
        )
    }
}
