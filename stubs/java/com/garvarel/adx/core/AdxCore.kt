// Stand-in for the maker's ad SDK core (com.garvarel.adx, not served by any registry): no network and no
// mediation; each ad "plays" at once and reports load, show, click and close through the callbacks.
package com.garvarel.adx.core

import adcallback.AdxLoadCallback
import adcallback.AdxPlayCallback
import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.garvarel.adx.bean.AdxConfig
import com.garvarel.adx.bean.AdxInfo
import com.garvarel.adx.constant.AdTypeEnum
import kotlin.random.Random

/**
 * Ad service. Every callback is posted on the main thread.
 */
object AdxCore {
    /** [getAdState] before init. */
    const val STATE_UNINITIALIZED = 0
    /** [getAdState] after init while auditing: no ads. */
    const val STATE_AUDITING = 1
    /** [getAdState] after init in normal mode: ads play. */
    const val STATE_READY = 2

    private val mainHandler = Handler(Looper.getMainLooper())
    private var config: AdxConfig? = null
    private var protocolLinkClicked = false

    /** Ecpm of each preloaded ad type, taken by the next show of that type. */
    private val preloadedEcpm = mutableMapOf<AdTypeEnum, Int>()

    /**
     * Stores [config] and reports completion: (ad type, initialised, video ads enabled).
     */
    fun init(
        application: Application,
        config: AdxConfig,
        onInitComplete: (String, Boolean, Boolean) -> Unit,
    ) {
        this.config = config
        mainHandler.post { onInitComplete(AdTypeEnum.REWARD_VIDEO.name, true, isAdEnabled()) }
    }

    fun isInitSuccess(): Boolean = config != null

    fun isAuditing(): Boolean = config?.mode == AdxConfig.MODE_AUDIT

    fun isAdEnabled(): Boolean = getAdState() == STATE_READY

    fun getAdState(): Int = when {
        config == null -> STATE_UNINITIALIZED
        isAuditing() -> STATE_AUDITING
        else -> STATE_READY
    }

    /** The channel the install is attributed to: the configured channel. */
    fun getAttributionChannel(): String = config?.channel.orEmpty()

    /** Attributed once the user has an account code. */
    fun getAttributionStatus(): Boolean = config?.accountCodeProvider?.invoke()?.toString().isNullOrEmpty().not()

    /** Compliant once the user has opened the protocol links and the device has an id. */
    fun getComplianceStatus(): Boolean {
        val c = config ?: return false
        val deviceId = c.oaidProvider().takeUnless { it.isNullOrEmpty() } ?: c.androidIdProvider()
        return protocolLinkClicked && !deviceId.isNullOrEmpty()
    }

    fun setProtocolLinkClicked(clicked: Boolean) {
        protocolLinkClicked = clicked
    }

    /**
     * Loads each param's ad type; a param with a callback receives the loaded ecpm.
     */
    fun preloadAds(
        activity: Activity,
        adUnitIdParam: PreloadParam,
        adUnitIdParam2: PreloadParam,
        adUnitIdParam3: PreloadParam,
    ) {
        if (!isAdEnabled()) return
        listOf(adUnitIdParam, adUnitIdParam2, adUnitIdParam3).forEach { param ->
            val ecpm = nextEcpm()
            preloadedEcpm[param.adType] = ecpm
            param.onEcpm?.let { mainHandler.post { it(ecpm) } }
        }
    }

    /**
     * Splash: load, show, close; refused while the config's splash-forbid provider says so.
     */
    fun showSplashAd(adxLoadCallback: AdxLoadCallback, adxPlayCallback: AdxPlayCallback) {
        if (!isAdEnabled() || config?.splashForbidProvider?.invoke() == true) {
            mainHandler.post { adxPlayCallback.onAdError("-10086", "splash ad not shown: state=${getAdState()}") }
            return
        }
        play(AdTypeEnum.SPLASH, "splash", adxLoadCallback, adxPlayCallback, clicked = false, rewarded = false)
    }

    fun showInterstitialAd(activity: Activity, adUnitId: String, listener: AdxPlayCallback) {
        play(AdTypeEnum.INTERSTITIAL, adUnitId, null, listener, clicked = false, rewarded = false)
    }

    /** Reward video: load, show, close rewarded. */
    fun showRewardVideoAd(
        activity: Activity,
        adUnitId: String,
        adxLoadCallback: AdxLoadCallback,
        adxPlayCallback: AdxPlayCallback,
    ) {
        play(AdTypeEnum.REWARD_VIDEO, adUnitId, adxLoadCallback, adxPlayCallback, clicked = false, rewarded = true)
    }

    /** Super red reward video: load, show, click, close rewarded. */
    fun showSuperRedRewardVideoAd(
        activity: Activity,
        adUnitId: String,
        adxLoadCallback: AdxLoadCallback,
        adxPlayCallback: AdxPlayCallback,
    ) {
        play(AdTypeEnum.REWARD_VIDEO, adUnitId, adxLoadCallback, adxPlayCallback, clicked = true, rewarded = true)
    }

    /**
     * Fills [container] with a placeholder (banner and native ads); tapping it closes the ad
     * ([onAdClosedCallback] gets false: no forbidden hours).
     */
    fun showNativeAd(
        owner: LifecycleOwner,
        activity: Activity,
        container: ViewGroup,
        adUnitId: String,
        onAdClosedCallback: (Boolean) -> Unit,
    ) {
        if (!isAdEnabled()) return
        val placeholder = TextView(activity).apply {
            text = "广告 $adUnitId ✕"
            gravity = Gravity.CENTER
            setTextColor(Color.DKGRAY)
            setBackgroundColor(Color.LTGRAY)
            minHeight = (50 * resources.displayMetrics.density).toInt()
            setOnClickListener {
                container.removeView(this)
                onAdClosedCallback(false)
            }
        }
        container.removeAllViews()
        container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun play(
        adType: AdTypeEnum,
        adUnitId: String,
        loadCallback: AdxLoadCallback?,
        playCallback: AdxPlayCallback,
        clicked: Boolean,
        rewarded: Boolean,
    ) {
        mainHandler.post {
            if (!isAdEnabled()) {
                loadCallback?.onAdLoadFailed("-1", "ad sdk not ready: state=${getAdState()}")
                    ?: playCallback.onAdError("-1", "ad sdk not ready: state=${getAdState()}")
                return@post
            }
            val ecpm = preloadedEcpm.remove(adType) ?: nextEcpm()
            val info = AdxInfo(adType, adUnitId, ecpm)
            loadCallback?.onAdLoadSuccess(ecpm)
            playCallback.onAdShown(info)
            if (clicked) playCallback.onAdClicked(info)
            playCallback.onAdClosed(rewarded)
        }
    }

    private fun nextEcpm(): Int = Random.nextInt(50, 500)
}
