/*
 * Hosts the app's main screen, with a bottom navigation bar that swaps tab fragments, an
 * activity-wide timer that refreshes data when the day changes, and an exit confirmation dialog.
 * Tab items and fragment classes come from the same tab list, so a selected index maps directly to
 * a fragment. Tab state is restored in onCreate and written out in onSaveInstanceState. Navigation
 * selections are counted so that an interstitial ad is shown every configured number of switches,
 * and the count resets when the ad closes.
 */
package com.valrilix.hqwnx.activity

import android.os.Bundle
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.didi.drouter.annotation.Router
import com.garvarel.basic.R
import com.garvarel.basic.base.BaseAppActivity
import com.garvarel.basic.base.BaseEvent
import com.garvarel.basic.base.EventBus
import com.garvarel.basic.util.StringUtil
import com.garvarel.basic.util.TagUtil
import com.garvarel.basic.util.TimeUtil
import com.garvarel.common.bean.TriggerBlessingRewardEvent
import com.garvarel.common.constant.AppConstant
import com.garvarel.common.constant.NavigationTabEnum
import com.garvarel.common.dialog.CommonTipDialog
import com.garvarel.common.event.RefreshEvent
import com.garvarel.common.event.RefreshTypeEnum
import com.garvarel.common.interfaces.AdSdkProvider
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.common.util.ActivityTabSwitcher
import com.garvarel.common.util.SoundPlayerUtil
import com.garvarel.common.view.NavigationItem
import com.garvarel.game.viewmodel.GameViewModel
import com.garvarel.newbie.viewmodel.NewbieViewModel
import com.valrilix.hqwnx.databinding.ActivityMainBinding
import com.valrilix.hqwnx.util.GlobalCore
import com.valrilix.hqwnx.util.HomeChainCore
import com.valrilix.hqwnx.viewmodel.BgmViewModel
import com.umeng.analytics.MobclickAgent
import com.misano.lib.flow.timerDownMillis
import com.misano.library.utils.LogUtils
import config.AppConfig
import intent.IntentUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import mapper.NavigationMapper
import navconfig.NavigationConfig
import toast.ToastUtil

@Router(path = "/app/main")
class MainActivity : BaseAppActivity<ActivityMainBinding>() {

    private val gameViewModel: GameViewModel by viewModels()

    private val newbieViewModel: NewbieViewModel by viewModels()

    private val bgmViewModel: BgmViewModel by viewModels()

    /**
     * Built from AppConstant.navigationTabs() in the same order as fragmentArray, so item i and
     * fragment i belong to the same tab.
     */
    private val navigationItems: Array<NavigationItem> by lazy {
        AppConstant.navigationTabs().map { NavigationMapper.toItem(it) }.toTypedArray()
    }

    private val fragmentArray: Array<Class<out Fragment>> by lazy {
        AppConstant.navigationTabs().map { NavigationMapper.toFragmentClass(it) }.toTypedArray()
    }

    /**
     * The initializer reads binding, so it is first touched in onCreate only after super.onCreate
     * has run.
     */
    private val fragmentSwitcher: ActivityTabSwitcher by lazy {
        ActivityTabSwitcher(activity, binding.flContainer.id, *fragmentArray)
    }

    private var isStatusBarTextDark: Boolean = true
    private var lastClickTimeMillis = 0L
    private val isEventBusEnabled: Boolean = true

    /** 点击导航栏按钮的次数，初始化为未点击导航栏按钮 */
    private var navigationClickCount = -1

    override fun initData() {
        //预加载插屏广告
        AdSdkProvider.getInstance().preloadInterstitialAd(activity)
        // 首页链式初始化
        HomeChainCore().start(activity)
        //停止监听0点更新配置的定时器任务
        cancelCrossDayUpdate()
        // The timer counts down from this value, and in debug builds the same value is split into
        // three parts for the toast and log text.
        val millisToNextDay = TimeUtil.getMillisToNextDay()
        val simpleName = this::class.java.simpleName
        if (AppConfig.get().isDebug()) {
            with(TimeUtil.splitMillis(millisToNextDay)) {
                val message = "updateConfigWhenCrossDay()>>>" + StringUtil.format(
                    R.string.common_timer_format_long, first, second, third
                ) + "后执行更新配置逻辑"
                ToastUtil.show(message)
                LogUtils.d(simpleName, message)
            }
        }
        // The debug toast above only reports the delay; this coroutine is tied to lifecycleScope,
        // so it ends with the activity.
        val job: Job = lifecycleScope.launch {
            timerDownMillis(millisToNextDay).collect {
                // The refresh is triggered once the remaining time drops under one second. For
                // example, with 5,000 ms left, the emissions for 4,999 to 1,000 do nothing and the
                // next one starts the refresh.
                if (it < 1000) {
                    lifecycleScope.launch {
                        val tag = this@MainActivity::class.java.simpleName
                        if (AppConfig.get().isDebug()) {
                            ToastUtil.show("updateConfigWhenCrossDay()>>>执行更新配置逻辑")
                            LogUtils.i(tag, "updateConfigWhenCrossDay()>>>执行更新配置逻辑")
                        }
                        //跨天后刷新全局数据、用户信息与每日任务
                        GlobalCore.loadGlobalInfo()
                        // After the global info and the user info are requested, a daily-task
                        // refresh event is posted and the game view model reloads its detail info
                        // and restarts its money calculation.
                        UserInfoManager.getInstance().requestUserInfo()
                        EventBus.post(RefreshEvent(RefreshTypeEnum.DAILY_TASK))
                        gameViewModel.loadCatDetailInfo()
                        gameViewModel.startCalculateMoney()
                    }
                }
            }
        }
        //启动监听0点更新配置的定时器任务
        setCrossDayUpdateJob(job)
    }

    override fun initListener() {
        // The background-music view model observes this activity's lifecycle, so it receives the
        // activity's lifecycle callbacks.
        lifecycle.addObserver(bgmViewModel)
        onBackPressedDispatcher.addCallback(null, false) {
        }
    }

    override fun initView() {
        initBottomNavigationView()
    }

    /**
     * Returns the constant true field, so the base class is told this activity takes part in the
     * event bus that feeds onMessageEvent.
     */
    override fun isEventBusEnabled(): Boolean {
        return isEventBusEnabled
    }

    override fun isStatusBarTextDark(): Boolean {
        return isStatusBarTextDark
    }

    fun setStatusBarTextDark(value: Boolean) {
        isStatusBarTextDark = value
    }

    /**
     * Hands out the activity-scoped instance created by viewModels(), so every caller gets the
     * same object.
     */
    @JvmName("mainGameViewModel")
    fun getGameViewModel(): GameViewModel = gameViewModel

    @JvmName("mainNewbieViewModel")
    fun getNewbieViewModel(): NewbieViewModel = newbieViewModel

    /**
     * A back press does not leave at once. The base behaviour runs only from the dialog's confirm
     * callback, after Umeng is told the process is being killed, and cancelling does nothing.
     */
    override fun onBackPressedDown() {
        val title = getString(2131886610)
        val content = getString(2131886611)
        val confirm = getString(2131886612)
        val dialog = CommonTipDialog(
            activity,
            title = title,
            content = content,
            confirmText = confirm,
            extra = "native003",
            cancelCallback = {},
            confirmCallback = {
                MobclickAgent.onKillProcess(AppConfig.get().getAppContext())
                super.onBackPressedDown()
            })
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化 ActivityTabSwitcher，传入 savedInstanceState 以支持状态恢复
        fragmentSwitcher.onCreate(savedInstanceState)
        // Each new intent selects a tab from an enum extra and falls back to MINE when the extra
        // is absent.
        addOnNewIntentListener { intent ->
            val targetTab = IntentUtil.getEnumExtra(intent, "KEY_MAIN_TARGET_INDEX", NavigationTabEnum::class.java, NavigationTabEnum.MINE)
            binding.bottomNavigation.currentTab = targetTab
        }
    }

    override fun onMessageEvent(event: BaseEvent<*>) {
        // Other event types are ignored here.
        if (event is TriggerBlessingRewardEvent) {
            newbieViewModel.showBlessingWelfareDialog(activity)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // 保存 Tab 切换状态
        fragmentSwitcher.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Selection callbacks pass the index straight to fragmentSwitcher, which relies on
     * navigationItems and fragmentArray sharing one order.
     */
    private fun initBottomNavigationView() {
        binding.bottomNavigation
            .setDefaultSelectedIndex(0)
            .registerNavigationItem(*navigationItems)
            .setOnNavigationSelectedCallback { _, selectedIndex ->
                fragmentSwitcher.switchFragment(selectedIndex)
                // 播放导航栏切换音效
                SoundPlayerUtil.play(activity, R.raw.sound_navigation_switch)
                // 处理每切换N次导航栏按钮就去播放插屏广告的那个逻辑
                navigationClickCount++
                val clickInterval = NavigationConfig.get().getClickInterval()
                //打印日志时的TAG字符串
                val tag = TagUtil.getTag()
                if (AppConfig.get().isDebug()) {
                    LogUtils.d(tag, "导航栏点击间隔配置：${clickInterval}, 已点击次数：${navigationClickCount}")
                }
                // An interval of zero or less turns the ad off. With an interval of 3, the count
                // starting at -1 reaches 3 on the fourth selection and an ad is shown. Once it
                // closes, the count is reset to 0, so the next ad needs three more selections.
                if (clickInterval > 0 && navigationClickCount >= clickInterval) {
                    //达到配置的点击间隔后展示插屏广告，结束后重置点击次数
                    AdSdkProvider.getInstance().showInterstitialAd(activity, "int002", onAdClosed = {
                        this.navigationClickCount = 0
                    })
                }
            }
    }
}
