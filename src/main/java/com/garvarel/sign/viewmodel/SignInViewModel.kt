/*
 * Loads the sign-in info, then shows either a tip for a day already signed or a confirm dialog
 * whose confirm button runs signIn. signIn sends the request, updates the reward cache, posts a
 * daily task refresh event and shows the gold coin total. Both steps run in viewModelScope: a
 * failed info load shows no dialog, and a failed sign-in shows no reward.
 */
package com.garvarel.sign.viewmodel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.viewModelScope
import com.garvarel.basic.base.EventBus
import com.garvarel.common.R
import com.garvarel.common.bean.sumRewardNum
import com.garvarel.common.bean.updateCache
import com.garvarel.common.constant.RewardTypeEnum
import com.garvarel.common.dialog.CommonTipDialog
import com.garvarel.common.event.RefreshEvent
import com.garvarel.common.event.RefreshTypeEnum
import com.garvarel.common.http.core.HttpManager
import com.garvarel.common.http.request.createHttpRequest
import com.garvarel.common.http.request.load
import com.garvarel.common.interfaces.VideoAdServiceHolder
import com.garvarel.common.viewmodel.BaseAppViewModel
import com.garvarel.sign.http.HttpApiSignIn
import kotlinx.coroutines.launch

/**
 * 每日签到
 */
class SignInViewModel(app: Application) : BaseAppViewModel(app) {

    private val api: HttpApiSignIn by lazy { HttpManager.createApi(HttpApiSignIn::class.java) }
    private val infoRequest by createHttpRequest()
    private val signInRequest by createHttpRequest()

    /**
     * 签到弹窗：今日已签到只提示天数，否则确认后签到并发放奖励
     */
    fun showSignInDialog(activity: Activity) {
        viewModelScope.launch {
            // Returns without a dialog if the request fails or the response has no data.
            val info = infoRequest.load(block = {
                api.loadSignInInfo()
            }).getOrNull()?.data ?: return@launch

            val title = activity.getString(R.string.sign_in_title)
            // When already signed in, only the consecutive day count is shown, with no cancel
            // button.
            if (info.isSignedIn) {
                CommonTipDialog(
                    activity,
                    title = title,
                    content = activity.getString(R.string.sign_in_signed_content, info.signInDays),
                    confirmText = activity.getString(R.string.sign_in_known),
                    hideCancel = true
                ).show()
            } else {
                // When not signed in, the content includes the day count and the coins today's
                // sign-in gives.
                CommonTipDialog(
                    activity,
                    title = title,
                    content = activity.getString(R.string.sign_in_content, info.signInDays, info.rewardNum),
                    confirmText = activity.getString(R.string.sign_in_confirm),
                    confirmCallback = { signIn(activity) }
                ).show()
            }
        }
    }

    /**
     * 签到：刷新缓存与每日任务，再展示获得的金币
     */
    private fun signIn(activity: Activity) {
        viewModelScope.launch {
            val reward = signInRequest.load(block = {
                api.signIn()
            }) {
                // The cache is updated inside the load callback, before the data is returned here.
                it?.updateCache()
            }.getOrNull()?.data ?: return@launch
            // Posted only after a successful sign-in, so the daily task list reloads with the
            // task's new state.
            EventBus.post(RefreshEvent(RefreshTypeEnum.DAILY_TASK))
            // Only gold coin rewards are added up for the success dialog.
            VideoAdServiceHolder.getInstance().showThrowSuccessDialog(activity, reward.sumRewardNum(RewardTypeEnum.GOLD_COIN))
        }
    }
}
