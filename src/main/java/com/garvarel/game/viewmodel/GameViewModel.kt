/*
 * Keeps the cat detail and a wallet that ticks locally once a second, and shows the level-upgrade
 * and mode-switch dialogs. Both the detail load and the mode toggle write the server's detail into
 * catDetailFlowInner and reset moneyFlowInner to its money, so the local counter restarts from the
 * latest server value. The wallet loop reads the detail again on every tick instead of capturing
 * it, so a new mode or level takes effect on the next second. A collector started in init watches
 * the user's level and, on a rise, reloads the detail before showing the upgrade dialog.
 */
package com.garvarel.game.viewmodel

import android.app.Activity
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.garvarel.common.constant.VideoAdTypeEnum
import com.garvarel.common.http.core.HttpManager
import com.garvarel.common.http.request.createHttpRequest
import com.garvarel.common.http.request.load
import com.garvarel.common.interfaces.AdSdkProvider
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.common.viewmodel.BaseAppViewModel
import com.garvarel.game.bean.CatDetailVo
import com.garvarel.game.dialog.LevelUpgradeDialog
import com.garvarel.game.dialog.ToggleCatModeDialog
import com.garvarel.game.http.HttpApiGame
import com.misano.lib.ktx.lazy.lazyMutableStateFlow
import com.misano.lib.ktx.lazy.lazyStateFlow
import com.misano.library.utils.ActivityStack
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import reward.RewardCalculator

/**
 * 猫咪游戏：猫咪详情、钱包计数、切换猫咪模式、升级弹窗
 */
class GameViewModel(app: Application) : BaseAppViewModel(app) {

    /**
     * Created on first use, so no API object is built until the first request.
     */
    private val api: HttpApiGame by lazy { HttpManager.createApi(HttpApiGame::class.java) }
    private val detailRequest by createHttpRequest()
    private val toggleRequest by createHttpRequest()

    /**
     * Stays null until the first detail with data arrives; until then the wallet loop and the
     * mode-switch dialog do nothing.
     */
    private val catDetailFlowInner by lazyMutableStateFlow<CatDetailVo?>(null)
    val catDetailFlow by lazyStateFlow(catDetailFlowInner)

    /** 猫咪钱包，每秒按当前模式与等级配置变化 */
    private val moneyFlowInner by lazyMutableStateFlow(0L)
    val moneyFlow by lazyStateFlow(moneyFlowInner)

    /**
     * Held so that a repeated start cancels the old loop, instead of leaving two loops that would
     * each add the change every second.
     */
    private var calculateJob: Job? = null

    /** 上一次看到的用户等级，0 表示还未看到 */
    private var lastUserLevel = 0

    init {
        viewModelScope.launch {
            UserInfoManager.getInstance().observeUserInfo()
                .map { it.userLevel }
                .distinctUntilChanged()
                .collect { level ->
                    val last = lastUserLevel
                    // Updated before the check on every value. With levels 0, then 3, then 4: on 3
                    // the last level is 0 and no dialog shows; on 4 the last level is 3, which
                    // lies in 1 until 4, so the dialog shows.
                    lastUserLevel = level
                    // Only a rise from a level already seen counts, so the first value never shows the dialog.
                    if (last in 1 until level) {
                        // collect waits for this suspend call, so the next level value is handled
                        // only after the reload and the dialog call finish.
                        showLevelUpgradeDialog()
                    }
                }
        }
    }

    /**
     * 加载猫咪详情，钱包从服务端的金币数重新开始计数
     */
    suspend fun loadCatDetailInfo(): CatDetailVo? = detailRequest.load(block = {
        api.loadCatDetail()
    }) {
        // A response without data leaves both flows unchanged, and the method then returns null.
        it ?: return@load
        catDetailFlowInner.value = it
        // Local ticks since the last load are dropped, and the wallet restarts from the server's
        // count.
        moneyFlowInner.value = it.money
    }.getOrNull()?.data

    /**
     * 开始每秒计算猫咪钱包；再次调用时重新开始
     */
    fun startCalculateMoney() {
        calculateJob?.cancel()
        calculateJob = viewModelScope.launch {
            while (isActive) {
                delay(1000)
                // The delay comes before these checks, so a missing detail or config only skips
                // that second and the loop tries again one second later.
                val detail = catDetailFlowInner.value ?: continue
                val config = detail.currentLevelConfig ?: continue
                // The change for each second comes from the mode and the current level's reward
                // and deduct rates.
                val change = RewardCalculator.calculate(
                    detail.isFortuneMode,
                    config.rewardCurrencySeconds,
                    config.deductCurrencySeconds
                )
                // The wallet never shows less than zero.
                moneyFlowInner.value = (moneyFlowInner.value + change).coerceAtLeast(0L)
            }
        }
    }

    /**
     * 切换猫咪模式弹窗：看完激励视频后切换到另一种模式
     */
    fun showToggleCatModeDialog(activity: FragmentActivity) {
        // Without a loaded detail there is no current mode to switch from, so no dialog is shown.
        val detail = catDetailFlowInner.value ?: return
        // The target mode is fixed when the dialog opens, not when the user confirms.
        val toFortuneMode = !detail.isFortuneMode
        ToggleCatModeDialog(activity, toFortuneMode) {
            toggleCatMode(activity, toFortuneMode)
        }.show()
    }

    /**
     * @return 切换成功时为true
     */
    private suspend fun toggleCatMode(activity: Activity, toFortuneMode: Boolean): Boolean {
        // Without a rewarded video the mode stays as it is.
        AdSdkProvider.getInstance()
            .watchVideoAd(activity, VideoAdTypeEnum.TOGGLE_CAT_MODE, "rv003") ?: return false
        // The server's mode values are 1 for fortune and 2 for consumption, matching
        // CatDetailVo.catMode.
        val detail = toggleRequest.load(block = {
            api.toggleCatMode(if (toFortuneMode) 1 else 2)
        }) {
            it ?: return@load
            catDetailFlowInner.value = it
            moneyFlowInner.value = it.money
        }.getOrNull()?.data
        // False when the ad was not watched, the request failed or the response had no data.
        return detail != null
    }

    /**
     * 等级提升：重新加载猫咪详情（含上一等级与当前等级的配置）后显示升级弹窗
     */
    private suspend fun showLevelUpgradeDialog() {
        // The detail is reloaded first so the dialog gets both the previous and the current level
        // config. The method stops if the reload fails or no activity is in front.
        val detail = loadCatDetailInfo() ?: return
        val activity = ActivityStack.getInstance().currentActivity() ?: return
        LevelUpgradeDialog(activity, detail).show()
    }
}
