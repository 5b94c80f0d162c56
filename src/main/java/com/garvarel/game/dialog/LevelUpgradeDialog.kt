/*
 * Shows a level-up popup built from a CatDetailVo: initData picks the cat image from
 * isFortuneMode, labels the old and new levels, and shows the value RewardCalculator derives from
 * the previous and current level configs. The old value and its arrow are hidden when there is no
 * previous config. Both buttons only dismiss, and onShow starts an endless rotation on the light
 * image.
 */
package com.garvarel.game.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.animation.Animation
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.game.R
import com.garvarel.game.bean.CatDetailVo
import com.garvarel.game.databinding.DialogLevelUpgradeBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import com.misano.lib.ktx.widget.startRotateAnimation
import reward.RewardCalculator

class LevelUpgradeDialog(
    context: Context,
    private val info: CatDetailVo,
) : BaseAppDialog<DialogLevelUpgradeBinding>(
    context,
    nativeAdPosId = "native002"
) {
    override fun initView() {
    }

    override fun initData() {
        // 设置猫咪类型
        binding.ivConsumeCat.visibility = if (info.isFortuneMode) View.GONE else View.VISIBLE
        binding.ivFortuneCat.visibility = if (info.isFortuneMode) View.VISIBLE else View.GONE

        // The stored level is treated as the new one, and the old label is always one less, e.g. a
        // stored level of 5 shows 4 and 5, and level 1 shows 0 and 1.
        val level = UserInfoManager.getInstance().getUserLevel()
        // 显示等级变化
        binding.tvOldLevel.text = getString(R.string.game_user_level, level - 1)
        binding.tvNewLevel.text = getString(R.string.game_user_level, level)

        // 显示钱包变化
        val oldInfo = info.previousLevelConfig
        // Without a previous config, both the old number and the arrow are hidden, so only the new
        // value is left on screen.
        if (oldInfo != null) {
            binding.tvOldChangeNum.text = RewardCalculator.calculate(
                info.isFortuneMode,
                oldInfo.rewardCurrencySeconds,
                oldInfo.deductCurrencySeconds
            ).toString()
            binding.tvMoneyChangeArrow.visibility = View.VISIBLE
        } else {
            binding.tvOldChangeNum.text = ""
            binding.tvOldChangeNum.visibility = View.GONE
            binding.tvMoneyChangeArrow.visibility = View.GONE
        }

        val newInfo = info.currentLevelConfig
        // When currentLevelConfig is null, tvNewChangeNum is not set here and keeps the text from
        // the layout.
        if (newInfo != null) {
            binding.tvNewChangeNum.text = RewardCalculator.calculate(
                info.isFortuneMode,
                newInfo.rewardCurrencySeconds,
                newInfo.deductCurrencySeconds
            ).toString()
        }
    }

    override fun initListener() {
        binding.ivClose.setOnThrottleClickListener {
            dismiss()
        }
        binding.ivOperation.setOnThrottleClickListener {
            dismiss()
        }
    }

    override fun onShow(dialog: DialogInterface) {
        super.onShow(dialog)
        // The light turns one full circle every 4000 ms and repeats with no end.
        binding.ivLight.startRotateAnimation(0f, 360f, 4000L, Animation.INFINITE)
    }
}
