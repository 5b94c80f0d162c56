/*
 * Implements IAdSdkCore on top of AdxCore. It configures and starts the ad SDK, shows splash,
 * native, interstitial and reward-video ads, and turns reward-video results into server-side
 * rewards and behaviour reports through GlobalCore. Each reward flow runs from a public method to
 * its matching Inner method, which turns AdxCore's callbacks into a suspending (rewarded, ecpm)
 * pair; when ads are unavailable, the Inner method returns a simulated pair after one second
 * instead. Preloading and showing share VideoAdManager's loaded flag: the preload callback sets it
 * and onAdShown clears it. initAd writes a splash-forbid preference that the splash provider in
 * initAdxUnion reads back.
 */
package com.valrilix.hqwnx.util

import adcallback.AdxLoadCallback
import adcallback.AdxPlayCallback
import android.app.Activity
import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import appinfo.AppInfo
import checker.AdStateChecker
import com.garvarel.adx.bean.AdxConfig
import com.garvarel.adx.bean.AdxInfo
import com.garvarel.adx.constant.AdTypeEnum
import com.garvarel.adx.core.AdxCore
import com.garvarel.adx.core.PreloadParam
import com.garvarel.adx.core.PreloadParamFactory
import com.garvarel.basic.base.EventBus
import com.garvarel.basic.constant.isAdEnabled
import com.garvarel.basic.util.ResUtil
import com.garvarel.basic.util.SharedPreferencesUtil
import com.garvarel.basic.util.buildDeviceInfoJson
import com.garvarel.basic.util.getAndroidId
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.UserInfoUtil
import com.garvarel.common.constant.AppConstant
import com.garvarel.common.constant.VideoAdTypeEnum
import com.garvarel.common.dialog.dismissLoadingDialog
import com.garvarel.common.dialog.showLoadingDialog
import com.garvarel.common.event.RewardVideoAdCompleteEvent
import com.garvarel.common.event.RewardVideoAdShownEvent
import com.garvarel.common.interfaces.IAdSdkCore
import com.garvarel.common.interfaces.UserInfoManager
import com.valrilix.hqwnx.R
import com.misano.library.utils.ActivityStack
import com.misano.library.utils.LogUtils as LogUtil
import config.VideoConfig
import env.BuildEnv
import ext.BooleanExt
import popup.HintPopup
import screen.ScreenUtil
import toast.ToastUtil
import videoad.VideoAdManager
import java.util.Random
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Holds no state besides the log tag. Its methods call AdxCore, GlobalCore and the user, config
 * and build singletons directly.
 */
class AdSdkUtil : IAdSdkCore {
    private val tag = "AdSdkUtil"

    /**
     * Returns null in three cases: the daily limit is reached, the ad does not end rewarded, or
     * GlobalCore.watchVideo returns nothing. The loading dialog covers the whole flow and is
     * dismissed in finally, also on exceptions and cancellation. adType and extra (converted with
     * toString) are used only in the reward request.
     */
    override suspend fun watchVideoAd(
        activity: Activity,
        adType: VideoAdTypeEnum,
        adKey: String,
        extra: Any?,
        hint: String,
        onComplete: suspend () -> Unit,
    ): CommonRewardVo? {
        // The check uses >=: with a limit of 20 and todayVideoNum 20, the method returns null
        // before any dialog is shown.
        if (UserInfoManager.getInstance().getUserInfo().todayVideoNum >= VideoConfig.getInstance()
                .getDailyVideoLimit()
        ) {
            ToastUtil.showToast(
                "今日视频数已达到上限，请明日再来~"
            )
            return null
        }
        showLoadingDialog(activity)
        try {
            // ecpm is the value recorded in onAdShown, or 0 if the ad never reached onAdShown. In
            // the simulated path it is a random 0–49.
            val (completeWithReward, ecpm) =
                watchVideoAdInner(
                    activity = activity,
                    adKey = adKey,
                    hint = hint,
                )
            if (BuildEnv.getInstance().isDebug()) {
                LogUtil.debug(
                    tag,
                    "观看激励视频广告结果：completeWithReward=$completeWithReward, ecpm=$ecpm"
                )
            }
            if (!completeWithReward) {
                return null
            }
            // onComplete runs before the reward request, so its effects stay even when watchVideo
            // returns null.
            onComplete()
            val rewardVo = GlobalCore.watchVideo(
                videoOpportunityType = adType,
                ad = ecpm,
                extra = extra?.toString()
            )
            return if (rewardVo != null) {
                // The completion event is posted only when a reward object came back.
                EventBus.post(RewardVideoAdCompleteEvent())
                rewardVo
            } else {
                null
            }
        } finally {
            dismissLoadingDialog()
        }
    }

    /**
     * The super red-packet variant returns a Boolean instead of the reward. It returns true in two
     * cases: the ad closed rewarded, after which the reward is reported through
     * GlobalCore.watchVideo and its result is ignored; or the ad was not rewarded but a nonzero
     * ecpm was recorded. Any Exception inside the inner try is printed and yields false, including
     * CancellationException, which is a subclass of Exception. The outer finally still dismisses
     * the dialog.
     */
    override suspend fun watchSuperRedVideoAd(
        activity: Activity,
        adType: VideoAdTypeEnum,
        adKey: String,
        extra: String,
        hint: String,
        onError: (String, String) -> Unit,
        onComplete: () -> Unit,
    ): Boolean {
        if (UserInfoManager.getInstance().getUserInfo().todayVideoNum >= VideoConfig.getInstance()
                .getDailyVideoLimit()
        ) {
            ToastUtil.showToast(
                "今日视频数已达到上限，请明日再来~"
            )
            return false
        }
        showLoadingDialog(activity)
        try {
            var adoptedAnyway = false
            try {
                val (completeWithReward, ecpm) =
                    watchSuperRedVideoAdInner(activity, adKey, onError, onComplete, hint)
                if (BuildEnv.getInstance().isDebug()) {
                    LogUtil.debug(
                        tag,
                        "观看超级红包激励视频广告结果：completeWithReward=$completeWithReward, ecpm=$ecpm"
                    )
                }
                // Example: closed early after showing at ecpm 120 gives (false, 120), so the
                // method returns true without calling watchVideo; a load failure gives (false, 0)
                // and returns false.
                if (completeWithReward) {
                    GlobalCore.watchVideo(
                        videoOpportunityType = adType,
                        ad = ecpm,
                        extra = extra
                    )
                    adoptedAnyway = true
                } else if (ecpm != 0) {
                    adoptedAnyway = true
                }
                return adoptedAnyway
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        } finally {
            dismissLoadingDialog()
        }
    }

    override fun showNativeAd(
        owner: LifecycleOwner,
        activity: Activity,
        container: ViewGroup,
        adKey: String,
    ) {
        // Runs in the owner's lifecycleScope, so the work is tied to that owner's lifecycle.
        owner.lifecycleScope.launch {
            // The container is hidden when ads are disabled, so no empty slot is left. Otherwise
            // it is made visible before AdxCore fills it.
            container.visibility = if (isAdEnabled()) View.VISIBLE
            else View.GONE
            if (!isAdEnabled()) {
                return@launch
            }
            AdxCore.showNativeAd(
                owner = owner,
                activity = activity,
                container = container,
                adUnitId = adKey,
                onAdClosedCallback = { forbidHours: Boolean ->
                    onNativeAdClosed(forbidHours)
                }
            )
        }
    }

    private fun onNativeAdClosed(forbidHours: Boolean) {
    }

    override suspend fun initAd() {
        // Suspends until the splash ad fails to load, errors or is closed. A successful load only
        // logs.
        suspendCancellableCoroutine<Unit> {
            AdxCore.showSplashAd(
                adxLoadCallback = object : AdxLoadCallback {
                    override fun onAdLoadSuccess(ecpm: Number) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.debug(
                                tag,
                                "开屏广告加载成功，ecpm=$ecpm"
                            )
                        }
                    }

                    override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.warn(
                                tag,
                                "开屏广告加载失败，errorCode=$errorCode, errorMsg=$errorMsg"
                            )
                        }
                        it.resume(Unit)
                    }
                },
                adxPlayCallback = object : AdxPlayCallback {
                    override fun onAdError(code: String, msg: String) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.error(
                                tag,
                                "开屏广告播放失败，code=$code, msg=$msg"
                            )
                        }
                        it.resume(Unit)
                    }

                    override fun onAdClosed(rewarded: Boolean) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.info(
                                tag,
                                "开屏广告点击关闭"
                            )
                        }
                        it.resume(Unit)
                    }
                },
            )
            // Written as soon as the splash request is issued, before any callback has run. The
            // splash-forbid provider set up in initAdxUnion reads this same key.
            SharedPreferencesUtil.putBoolean(
                key = "KEY_SPLASH_AD_FORBID",
                value = true,
            )
        }
    }

    /**
     * With ads disabled, onAdShown and then onAdClosed run at once, so callers carry on as if an
     * ad had been seen. Otherwise the ad is requested only if predicate() is true when the
     * coroutine runs. If it is false, neither callback runs.
     */
    override fun showInterstitialAd(
        activity: ComponentActivity,
        adKey: String,
        predicate: () -> Boolean,
        onAdShown: () -> Unit,
        onAdClosed: () -> Unit,
    ) {
        activity.lifecycleScope.launch {
            if (!isAdEnabled()) {
                onAdShown()
                onAdClosed()
                return@launch
            }
            if (predicate()) {
                AdxCore.showInterstitialAd(
                    activity = activity,
                    adUnitId = adKey,
                    listener = InterstitialAdListener(
                        onAdCloseCallback = onAdClosed,
                        onAdShowCallback = onAdShown
                    )
                )
            }
        }
    }

    /**
     * Despite its name, this preloads interstitial, native and reward-video units in one call. The
     * reward-video lambda gets a Number, marks the video as loaded in VideoAdManager and passes
     * the number to reportRewardEcpm.
     */
    override fun preloadInterstitialAd(activity: ComponentActivity) {
        AdxCore.preloadAds(
            activity = activity,
            adUnitIdParam = PreloadParam(AdTypeEnum.INTERSTITIAL),
            adUnitIdParam2 = PreloadParam(AdTypeEnum.NATIVE_AD),
            adUnitIdParam3 = PreloadParamFactory.create(AdTypeEnum.REWARD_VIDEO) {
                VideoAdManager.instance.setAdLoaded(true)
                reportRewardEcpm(it)
            },
        )
    }

    /**
     * 上报激励视频广告的ECPM
     */
    private fun reportRewardEcpm(ecpm: Number) {
        val userInfo = UserInfoManager.getInstance().getUserInfo()
        // Behaviour code 1 carries the preloaded ECPM as a string. UserInfoUtil.needReportEcpm
        // decides for each user whether it is sent.
        if (UserInfoUtil.needReportEcpm(userInfo)) {
            GlobalCore.reportUserBehavior(1, ecpm.toString())
        }
    }

    override fun initAdxUnion(app: Application) {
        // The providers are lambdas, so account code, register time, device info, OAID and Android
        // id are read when AdxCore calls them, not when the config is built. Later user-info
        // changes are therefore seen. mpAppId is parsed with toInt() here, so a non-numeric value
        // throws during init. The timeout is 3000 ms.
        val adxConfig =
            AdxConfig.Builder()
                .setDebug(BuildEnv.getInstance().isDebug())
                .setChannel(AppConstant.getChannel())
                .setMpAppId(AppInfo.mpAppId.toInt())
                .setPublicKeyProvider {
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwTOkvEcQLppvPPqWoJScf4j9WeMjq0BHgdrD+6d0i7YB4XLb2tTqRxmsTdPTSyxgeStIT2FpMrTaX6A08b+Bdd6jnd7zhIxRxuiGnYjSvkNNJPRv1qRk48/kPUsuJFcc69wkuaa6OU9iQTHw0CmMLAlrr7xYvRQJBfOHocKRsTK5duvp2hnNl+t6s0Sg+F/8hlR3+p4zd2walaSkPZQCbHTcSvAp5kQ8uXyh8SWNx8rFmrOGInuGLB5J5489+7t1/sHDadTPFwEOLPPMiVQkEyXVluvVTgTUSJdO6l+QDhx1HbGcprBLZPW2BOnitVXnYduIXpsGR26hWIqxONN1EwIDAQAB"
                }
                .setMediationPlatform("ToBid")
                .setAppName(ResUtil.getString(R.string.app_name))
                .setWechatAppId("YOUR_WECHAT_APP_ID")
                .setSplashForbidProvider {
                    BooleanExt.select(
                        BuildEnv.getInstance().isDebug(),
                        false,
                        SharedPreferencesUtil.getBoolean("KEY_SPLASH_AD_FORBID")
                    )
                }
                .setTimeout(3000L)
                .setAccountCodeProvider { UserInfoManager.getInstance().getUserInfo().accountCode }
                .setRegisterTimeProvider {
                    UserInfoManager.getInstance().getUserInfo().registerTime
                }
                .setDeviceInfoProvider {
                    buildDeviceInfoJson()
                }
                .setOaidProvider {
                    SharedPreferencesUtil.getString("KEY_OAID")
                }
                .setAndroidIdProvider {
                    getAndroidId()
                }
                .setMode(1)
                .setReportInfo(
                    reportInfoSdkPlatform = 1,
                    reportInfoPlatformVersion = "1.0.0.0"
                )
                .build()
        // Each init result is forwarded to onAdxInitComplete.
        AdxCore.init(
            application = app,
            config = adxConfig,
            onInitComplete = { adTypeEnum: String, isAdInitialized: Boolean, isVideoAdEnable: Boolean ->
                onAdxInitComplete(
                    adTypeEnum,
                    isAdInitialized,
                    isVideoAdEnable
                )
            }
        )
    }

    /**
     * Reports behaviour 3 with isVideoAdEnable turned into a flag by BooleanExt.toFlag. Behaviour
     * 4 is reported only if AdxCore.isInitSuccess() is true; the check asks AdxCore rather than
     * the callback arguments.
     */
    private fun onAdxInitComplete(
        adTypeEnum: String,
        isAdInitialized: Boolean,
        isVideoAdEnable: Boolean
    ) {
        GlobalCore.reportUserBehavior(
            opportunityType = 3,
            ad = BooleanExt.toFlag(isVideoAdEnable).toString()
        )
        if (AdxCore.isInitSuccess()) {
            GlobalCore.reportUserBehavior(opportunityType = 4)
        }
    }

    /**
     * Turns showSuperRedRewardVideoAd into a suspending (rewarded, ecpm) pair. Unlike
     * watchVideoAdInner, it calls onError on load failure and on play error, calls onComplete when
     * the ad is clicked, and posts no shown event.
     */
    private suspend fun watchSuperRedVideoAdInner(
        activity: Activity,
        adKey: String,
        onError: (String, String) -> Unit,
        onComplete: () -> Unit,
        hint: String,
    ): Pair<Boolean, Number> {
        // && binds tighter than ||, so the simulated path runs when (debug build and ads disabled)
        // or when AdStateChecker does not report AdxCore's state as ready. That path calls
        // onComplete, waits 1 s and returns true with nextInt(100) + 50, a value from 50 to 149.
        if (BuildEnv.getInstance().isDebug() && !isAdEnabled() || !AdStateChecker.isReady(
                AdxCore.getAdState()
            )
        ) {
            onComplete()
            // 模拟延迟
            delay(1000)
            return true to Random().nextInt(100) + 50
        }
        return suspendCancellableCoroutine {
            // Captured by the callbacks and left at 0 until onAdShown sets it, so failures before
            // the ad shows resume with (false, 0).
            var ecpmValue: Number = 0
            AdxCore.showSuperRedRewardVideoAd(
                activity = activity,
                adUnitId = adKey,
                adxLoadCallback = object : AdxLoadCallback {
                    override fun onAdLoadSuccess(ecpm: Number) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.debug(
                                tag,
                                "onAdLoadSuccess()>>>ecpm=$ecpm"
                            )
                        }
                    }

                    override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.warn(
                                tag,
                                "onAdLoadFailed()>>>errorCode=$errorCode, errorMsg=$errorMsg"
                            )
                        }
                        ToastUtil.showToast(
                            activity.getString(R.string.no_ad_play)
                        )
                        onError(errorCode, errorMsg)
                        it.resume((false to ecpmValue))
                    }
                },
                adxPlayCallback = object : AdxPlayCallback {
                    override fun onAdShown(adxInfo: AdxInfo) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.info(
                                tag,
                                "onAdShown()>>>adxInfo=$adxInfo"
                            )
                        }

                        // This stored ecpm is what onAdError and onAdClosed later hand back to the
                        // caller.
                        ecpmValue = adxInfo.ecpm
                        // A shown reward video uses up the preloaded one.
                        VideoAdManager.instance.setAdLoaded(false)
                        // Behaviour code 2 reports each shown reward video with its ecpm.
                        GlobalCore.reportUserBehavior(
                            opportunityType = 2,
                            ad = ecpmValue.toString()
                        )
                        // The hint is drawn over the current top activity, raised by a quarter of
                        // the screen height, and stays 5 s. Example: a 2400 px screen gives
                        // yOffset -600.
                        if (hint.isNotEmpty()) {
                            val topActivity =
                                ActivityStack.getInstance().currentActivity()!!
                            HintPopup(topActivity, hint).show(
                                topActivity,
                                yOffset = ScreenUtil.getScreenHeight() / -4,
                                duration = 5000L
                            )
                        }
                    }

                    override fun onAdError(code: String, msg: String) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.info(
                                tag,
                                "onAdError()>>>code=$code, msg=$msg"
                            )
                        }
                        // The code string is parsed as an Int. For -10086 the error toast is
                        // skipped, but onError and the resume still run.
                        if (code.toInt() != -10086) {
                            ToastUtil.showToast(
                                activity.getString(R.string.ad_error)
                            )
                        }

                        onError(code, msg)
                        it.resume((false to ecpmValue))
                    }

                    override fun onAdClosed(rewarded: Boolean) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.info(
                                tag,
                                "onAdClosed()>>>isRewarded=$rewarded"
                            )
                        }
                        // The SDK's rewarded flag decides whether watchSuperRedVideoAd reports the
                        // reward.
                        it.resume((rewarded to ecpmValue))
                    }

                    // Here onComplete fires on a click, not on completion. The simulated path
                    // calls it once, before its delay.
                    override fun onAdClicked(adxInfo: AdxInfo) {
                        onComplete()
                    }
                }
            )
        }
    }

    /**
     * The same bridge for the standard reward video. The simulated path depends only on
     * isAdEnabled() and returns an ecpm from 0 to 49. On show it also posts
     * RewardVideoAdShownEvent.
     */
    private suspend fun watchVideoAdInner(
        activity: Activity,
        adKey: String,
        hint: String,
    ): Pair<Boolean, Number> {
        if (!isAdEnabled()) {
            // 模拟延迟
            delay(1000)
            return true to Random().nextInt(50)
        }
        return suspendCancellableCoroutine {
            var ecpmValue: Number = 0
            AdxCore.showRewardVideoAd(
                activity = activity,
                adUnitId = adKey,
                adxLoadCallback = object : AdxLoadCallback {
                    override fun onAdLoadSuccess(ecpm: Number) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.debug(
                                tag,
                                "onAdLoadSuccess()>>>ecpm=$ecpm"
                            )
                        }
                    }

                    override fun onAdLoadFailed(errorCode: String, errorMsg: String) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.warn(
                                tag,
                                "onAdLoadFailed()>>>errorCode=$errorCode, errorMsg=$errorMsg"
                            )
                        }
                        ToastUtil.showToast(
                            activity.getString(R.string.no_ad_play)
                        )
                        it.resume((false to ecpmValue))
                    }
                },
                adxPlayCallback = object : AdxPlayCallback {
                    override fun onAdShown(adxInfo: AdxInfo) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.info(
                                tag,
                                "onAdShown()>>>adxInfo=$adxInfo"
                            )
                        }

                        ecpmValue = adxInfo.ecpm
                        // A shown reward video uses up the preloaded one.
                        VideoAdManager.instance.setAdLoaded(false)
                        // Posted as soon as the ad shows, before any reward is known.
                        EventBus.post(RewardVideoAdShownEvent())
                        GlobalCore.reportUserBehavior(
                            opportunityType = 2,
                            ad = ecpmValue.toString()
                        )
                        if (hint.isNotEmpty()) {
                            val topActivity =
                                ActivityStack.getInstance().currentActivity()!!
                            HintPopup(topActivity, hint).show(
                                topActivity,
                                yOffset = ScreenUtil.getScreenHeight() / -4,
                                duration = 5000L
                            )
                        }
                    }

                    override fun onAdError(code: String, msg: String) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.info(
                                tag,
                                "onAdError()>>>code=$code, msg=$msg"
                            )
                        }
                        if (code.toInt() != -10086) {
                            ToastUtil.showToast(
                                activity.getString(R.string.ad_error)
                            )
                        }
                        // Unlike the super red-packet flow, no error callback runs here; the
                        // caller only sees (false, ecpm).
                        it.resume((false to ecpmValue))
                    }

                    override fun onAdClosed(rewarded: Boolean) {
                        if (BuildEnv.getInstance().isDebug()) {
                            LogUtil.info(
                                tag,
                                "onAdClosed()>>>isRewarded=$rewarded"
                            )
                        }
                        it.resume((rewarded to ecpmValue))
                    }
                },
            )
        }
    }
}
