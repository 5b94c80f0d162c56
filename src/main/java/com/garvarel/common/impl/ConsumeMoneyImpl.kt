/*
 * Runs coin-spending flows that are gated behind rewarded video ads. In the donate path, the
 * donate dialog's action opens a donating dialog, whose callback starts a video. A finished video
 * shows a success dialog that can start another video. In the consume path, a video is watched,
 * then a throw-success dialog is shown for each decreasing gold-coin reward, and finally listeners
 * are told to refresh daily tasks. Dialogs are awaited through their callbacks, so they appear one
 * after another.
 */
package com.garvarel.common.impl

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppDialog
import com.garvarel.basic.base.EventBus
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.filterRewardItems
import com.garvarel.common.bean.sumRewardNum
import com.garvarel.common.constant.RewardTypeEnum
import com.garvarel.common.constant.VideoAdTypeEnum
import com.garvarel.common.dialog.DonateDialog
import com.garvarel.common.dialog.DonateSuccessDialog
import com.garvarel.common.dialog.DonatingDialog
import com.garvarel.common.dialog.ThrowMoneySuccessDialog
import com.garvarel.common.event.RefreshEvent
import com.garvarel.common.event.RefreshTypeEnum
import com.garvarel.common.interfaces.AdSdkProvider
import com.garvarel.common.interfaces.MoneyConsumer
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class ConsumeMoneyImpl : MoneyConsumer {

    override fun showDonateDialog(activity: FragmentActivity) {
        DonateDialog(activity) {
            DonatingDialog(activity).registerDialogCallback {
                watchVideoToDonate(activity)
            }.show()
        }.show()
    }

    override suspend fun watchVideoToConsume(activity: FragmentActivity, adType: VideoAdTypeEnum, adKey: String, extra: String): CommonRewardVo? {
        // A null result from the ad provider skips this block, so the caller receives null.
        return AdSdkProvider.getInstance().watchVideoAd(activity,adType,adKey,extra)?.let {
            val rewards = it.filterRewardItems(RewardTypeEnum.GOLD_COIN)
            // A result without gold-coin items is returned unchanged, and no refresh event is
            // posted.
            if(rewards.isEmpty()){
                return it
            }
            // Each showThrowSuccessDialog call suspends until its dialog calls back, so two
            // decreasing items show two dialogs in turn.
            rewards.forEach { item->
                if(item.isDecreaseReward){
                    showThrowSuccessDialog(activity,item.rewardNum)
                }
            }
            EventBus.post(RefreshEvent(RefreshTypeEnum.DAILY_TASK))
            return it
        }
    }

    override suspend fun showThrowSuccessDialog(context: Context,num: Int){
        // Resumes only from the dialog callback; if it never fires, the caller stays suspended.
        suspendCancellableCoroutine { continuation ->
            ThrowMoneySuccessDialog(context,num).registerDialogCallback {
                continuation.resume(Unit)
            }.show()
        }
    }

    fun watchVideoToDonate(activity: FragmentActivity) {
        activity.lifecycleScope.launch {
            AdSdkProvider.getInstance().watchVideoAd(activity,VideoAdTypeEnum.DONATE, "rv001")?.let {
                DonateSuccessDialog(activity,it.sumRewardNum(RewardTypeEnum.GOLD_COIN)){
                    watchVideoToDonate(activity)
                }.show()
                EventBus.post(RefreshEvent(RefreshTypeEnum.DAILY_TASK))
            }
        }
    }


}
