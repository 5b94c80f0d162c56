/*
 * Drives a lucky-turntable screen: it loads the wheel configuration into a state flow, runs draws,
 * and fetches rule text for a dialog. A draw uses the server when the user's daily turntable count
 * is positive and a rewarded video ad otherwise. Either path yields a CommonRewardVo that drives
 * the wheel animation and a gold-coin success dialog. The isLotteryDrawing flag is set for the
 * whole draw and cleared on every exit, so taps during a draw are ignored.
 */
package com.valrilix.hqwnx.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.garvarel.basic.base.EventBus
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.sumRewardNum
import com.garvarel.common.bean.updateCache
import com.garvarel.common.constant.RewardTypeEnum
import com.garvarel.common.constant.VideoAdTypeEnum
import com.garvarel.common.dialog.CommonRuleDialog
import com.garvarel.common.event.RefreshEvent
import com.garvarel.common.event.RefreshTypeEnum
import com.garvarel.common.http.core.HttpManager
import com.garvarel.common.http.request.createHttpRequest
import com.garvarel.common.http.request.load
import com.garvarel.common.interfaces.AdSdkProvider
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.common.interfaces.VideoAdServiceHolder
import com.garvarel.common.viewmodel.BaseAppViewModel
import com.valrilix.hqwnx.bean.LuckyTurntableVo
import com.valrilix.hqwnx.http.HttpApiTurntable
import com.misano.lib.ktx.lazy.lazyMutableStateFlow
import com.misano.lib.ktx.lazy.lazyStateFlow
import kotlinx.coroutines.launch
import toast.showToast

class TurntableViewModel(app: Application) : BaseAppViewModel(app) {

    /**
     * Read by the screen and written only inside launchLotteryDraw; every early return clears it,
     * otherwise no later draw could start.
     */
    var isLotteryDrawing = false
        private set

    private val api by lazy { HttpManager.instance.createApi(HttpApiTurntable::class.java) }
    /**
     * Starts empty, and launchLotteryDraw treats empty as "not loaded yet" and fetches before
     * drawing.
     */
    private val configFlowInner by lazyMutableStateFlow<List<LuckyTurntableVo>>(emptyList())
    val configFlow by lazyStateFlow(configFlowInner)

    private val configRequest by createHttpRequest()
    private val drawRequest by createHttpRequest()
    private val ruleRequest by createHttpRequest()

    /** 加载转盘配置 */
    private suspend fun loadConfig(): List<LuckyTurntableVo>? {
        // On success a null payload is stored as an empty list, so configFlow never holds null; a
        // failed request leaves the flow unchanged and returns null.
        val response = configRequest.load(
            block = { api.loadTurntableConfig() },
            onSuccess = { configFlowInner.value = it ?: arrayListOf() }
        ).getOrNull()
        return response?.data
    }

    /** 加载转盘规则 */
    private suspend fun loadRuleContent(): String? {
        val response = ruleRequest.load(
            block = { api.loadRuleContent(3) }
        ).getOrNull()
        return response?.data?.rule
    }

    /** 转盘抽奖 */
    private suspend fun lotteryDraw(): CommonRewardVo? {
        val response = drawRequest.load(
            block = { api.launchTurntableLotteryDraw() }
        ).getOrNull()
        return response?.data
    }

    /**
     * 开启抽奖
     * 1.剩余抽奖次数大于0 直接调用接口抽奖，得到结果返回
     * 2.剩余抽奖次数为0 调用广告SDK观看广告，成功得到奖励后，处理结果返回
     */
    fun launchLotteryDraw(activity: Activity, animBlock: suspend (Int) -> Unit) {
        if (isLotteryDrawing) return
        viewModelScope.launch {
            isLotteryDrawing = true
            if (configFlow.value.isEmpty()) {
                // Only a null result, from a failed request or null data, stops the draw with a
                // toast; a successful empty list still lets the draw continue.
                loadConfig() ?: showToast("转盘配置为空").run {
                    isLotteryDrawing = false
                    return@launch
                }
            }
            val commonRewardVo: CommonRewardVo
            // The daily count comes from the cached user info, so it is only as fresh as the last
            // requestUserInfo call.
            if (UserInfoManager.getInstance().getUserInfo().dailyLuckyTurntableCount <= 0) {
                // 广告的奖励由广告SDK提供
                commonRewardVo = AdSdkProvider.getInstance()
                    .watchVideoAd(activity, VideoAdTypeEnum.TURNTABLE, "rv012") ?: run {
                    // A null reward from the ad SDK ends the draw without animation or dialog.
                    isLotteryDrawing = false
                    return@launch
                }
            } else {
                commonRewardVo = lotteryDraw() ?: run {
                    isLotteryDrawing = false
                    return@launch
                }
                // After a server draw the reward is cached and user info is re-requested so the
                // remaining count is updated for the next tap.
                commonRewardVo.updateCache()
                UserInfoManager.getInstance().requestUserInfo()
            }
            EventBus.post(RefreshEvent(RefreshTypeEnum.DAILY_TASK))
            // The remark is parsed as the integer handed to the animation, e.g. "5" calls
            // animBlock(5); a null or non-numeric remark skips the animation but the dialog still
            // shows.
            commonRewardVo.remark?.toIntOrNull()?.let {
                animBlock(it)
            }
            VideoAdServiceHolder.getInstance().showThrowSuccessDialog(activity, commonRewardVo.sumRewardNum(RewardTypeEnum.GOLD_COIN))
            isLotteryDrawing = false
        }
    }

    /**
     * The result reaches observers only through configFlow, via loadConfig's success handler.
     */
    fun loadTurntableConfig() {
        viewModelScope.launch {
            loadConfig()
        }
    }

    fun showRuleDialog(context: Context) {
        // Launched in the screen's own scope, so a screen destroyed while the rule loads shows
        // nothing.
        (context as LifecycleOwner).lifecycleScope.launch {
            loadRuleContent()?.let {
                CommonRuleDialog(context, content = it).show()
            }
        }
    }
}
