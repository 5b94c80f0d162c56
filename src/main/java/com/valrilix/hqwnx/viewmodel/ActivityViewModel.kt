/*
 * Handles the floating-bubble reward flow. The flow checks the daily claim limit and then gets a
 * reward either by watching a video ad or by calling the API directly. After a reward arrives it
 * posts a daily-task refresh, runs the caller's animation, shows a coin dialog and reloads user
 * info. isReceiving blocks a second claim while one is in flight. The class also opens the poverty
 * super-red dialog and passes sign-in dialogs to its own SignInViewModel.
 */
package com.valrilix.hqwnx.viewmodel

import android.app.Activity
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.garvarel.basic.base.EventBus
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.sumRewardNum
import com.garvarel.common.bean.updateCache
import com.garvarel.common.constant.RewardTypeEnum
import com.garvarel.common.constant.SuperRedSceneEnum
import com.garvarel.common.constant.VideoAdTypeEnum
import com.garvarel.common.event.RefreshEvent
import com.garvarel.common.event.RefreshTypeEnum
import com.garvarel.common.http.core.HttpManager
import com.garvarel.common.http.request.createHttpRequest
import com.garvarel.common.http.request.load
import com.garvarel.common.interfaces.AdSdkProvider
import com.garvarel.common.interfaces.SuperRedCoreHolder
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.common.interfaces.VideoAdServiceHolder
import com.garvarel.common.viewmodel.BaseAppViewModel
import com.garvarel.sign.viewmodel.SignInViewModel
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.http.HttpApiActivity
import config.AppConfig
import kotlinx.coroutines.launch
import toast.ToastUtil as ToastUtils

//活动相关接口请求
class ActivityViewModel(app: Application) : BaseAppViewModel(app) {

    /**
     * Set to true inside the launched coroutine and cleared both on a null reward and after the
     * success steps, so a new claim is ignored until the current one settles.
     */
    var isReceiving = false

    /**
     * The API proxy is built on first use, not when the ViewModel is constructed.
     */
    private val api: HttpApiActivity by lazy {
        HttpManager.instance.createApi(HttpApiActivity::class.java)
    }

    private val receiveRequest by createHttpRequest()

    /**
     * A separate SignInViewModel is created lazily from the same Application, only when the
     * sign-in dialog is first requested.
     */
    private val signViewModel: SignInViewModel by lazy { SignInViewModel(app) }

    //漂浮气泡是否达到当日领取上限
    fun isDailyLimited() = UserInfoManager.getInstance().getUserInfo().dailyReceiveFloatingNum >=
            AppConfig.getInstance().getDailyReceiveLimit()

    //领取漂浮气泡的奖励
    suspend fun receive(): CommonRewardVo? {
        // Failed requests become null through getOrNull, and the reward cache is updated only when
        // the success payload is non-null.
        return receiveRequest.load(
            block = { api.receiveDonateBubbleReward() },
            onSuccess = { reward ->
                reward?.let { reward.updateCache() }
            }
        ).getOrNull()?.data
    }

    //领取漂浮气泡的奖励
    fun receiveBubbleReward(activity: Activity, receiveBubbleAnimBlock: (suspend () -> Unit)) {
        // The limit check runs before the in-flight check, so a limited user always sees the
        // toast.
        if (isDailyLimited()) {
            ToastUtils.show(activity.getString(R.string.toast_daily_limit))
            return
        }
        if (isReceiving) {
            return
        }
        viewModelScope.launch {
            isReceiving = true
            //随机看广告领取奖励
            val reward = if (Math.random() < AppConfig.getInstance().getDonateVideoRate() / 100.0) {
                watchVideoAdToDonate(activity)
            } else {
                receive()
            }
            // A null reward from either path ends the claim without a refresh or dialog, and
            // clears the flag so the user can retry.
            if (reward == null) {
                isReceiving = false
                return@launch
            }
            EventBus.post(RefreshEvent(RefreshTypeEnum.DAILY_TASK))
            // The animation block is suspended on, so the success dialog appears only after it
            // finishes.
            receiveBubbleAnimBlock.invoke()
            VideoAdServiceHolder.getInstance().showThrowSuccessDialog(activity, reward.sumRewardNum(RewardTypeEnum.GOLD_COIN))
            UserInfoManager.getInstance().requestUserInfo()
            isReceiving = false
        }
    }

    //显示超级红包弹窗
    fun showPovertySuperRedDialog(activity: FragmentActivity) {
        SuperRedCoreHolder.getInstance().showSuperRedDialog(activity, SuperRedSceneEnum.POVERTY,
            placement = "super002") { reward ->
            val rewardNum = reward.sumRewardNum(RewardTypeEnum.GOLD_COIN)
            // The dialog is shown only when the reward contains a positive gold-coin total.
            if (rewardNum > 0) {
                viewModelScope.launch {
                    VideoAdServiceHolder.getInstance().showThrowSuccessDialog(activity, rewardNum)
                }
            }
        }
    }

    //显示弹窗：每日签到
    fun showSignInDialog(activity: Activity) {
        signViewModel.showSignInDialog(activity)
    }

    //视频广告领取奖励
    suspend fun watchVideoAdToDonate(activity: Activity) = AdSdkProvider.getInstance()
        .watchVideoAd(activity, VideoAdTypeEnum.DONATE_BUBBLE, "rv010")

}
