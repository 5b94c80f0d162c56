/*
 * Shows a dialog with the gold-coin amount of the given reward, and each of its two buttons simply
 * closes it through a throttled click listener that guards against rapid repeated taps.
 */
package com.garvarel.newbie.dialog

import android.annotation.SuppressLint
import android.content.Context
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.sumRewardNum
import com.garvarel.common.constant.RewardTypeEnum
import com.garvarel.newbie.databinding.DialogNewbieWelfareBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener

class NewbieWelfareDialog(context: Context, private val reward: CommonRewardVo) :
    BaseAppDialog<DialogNewbieWelfareBinding>(context) {

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // Only the gold-coin entries are counted; the number is set as raw text without formatting
        // or a currency label.
        binding.tvMoneyNum.text = reward.sumRewardNum(RewardTypeEnum.GOLD_COIN).toString()
    }

    override fun initListener() {
        binding.ivClose.setOnThrottleClickListener {
            dismiss()
        }

        // Tapping the operation button does nothing beyond dismissing, the same as the close icon.
        binding.ivOperation.setOnThrottleClickListener {
            dismiss()
        }
    }

    override fun initView() {

    }


}
