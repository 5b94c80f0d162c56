/*
 * Declares the ad operations the app calls: ad SDK setup, interstitial show and preload, rewarded
 * video shown behind a guide popup, and native ads placed into a container. Most show calls take a
 * placement string with a default, which tags the request. The default popup text is read from the
 * passed activity's string resources each time a caller omits it. The suspend members let callers
 * wait for the SDK or the user before using the result.
 */
package com.garvarel.common.interfaces

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import com.garvarel.common.R
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.constant.VideoAdTypeEnum

interface IAdSdkCore {
    fun initAdxUnion(app: Application)

    /**
     * Suspends until ad setup ends; the result is untyped, so callers must cast it themselves.
     */
    suspend fun initAd(): Any?

    fun showInterstitialAd( // 插卷广告
        activity: ComponentActivity,
        placement: String = "interstitial_temp",
        predicate: () -> Boolean = { true },
        onAdShown: () -> Unit = {},
        onAdClosed: () -> Unit = {},
    )

    fun preloadInterstitialAd(activity: ComponentActivity)

    /**
     * 显示激励视频广告 展示时会弹出引导弹窗，提示用户观看激励视频广告
     */
    suspend fun watchSuperRedVideoAd(
        activity: Activity,
        type: VideoAdTypeEnum,
        placement: String = "superTemp",
        extra: String = "",
        content: String = activity.getString(R.string.super_red_reward_video_ad_shown_popup_content_common),    // 显示激励视频广告弹窗文本
        onResult: (result: String, message: String) -> Unit = { _, _ -> },
        onFinish: () -> Unit = {},
    ): Boolean

    /**
     * 显示激励视频广告 展示时会弹出引导弹窗，提示用户观看激励视频广告
     */
    suspend fun watchVideoAd(
        activity: Activity,
        type: VideoAdTypeEnum,
        placement: String = "video_temp",
        extra: Any? = null,
        content: String = activity.getString(R.string.reward_video_ad_shown_popup_content_common),    // 显示激励视频广告弹窗文本
        onComplete: suspend () -> Unit = {},
    ): CommonRewardVo?


    /**
     * 显示banner广告
     */
    fun showNativeAd(
        lifecycleOwner: LifecycleOwner,
        activity: Activity,
        bannerContainer: ViewGroup,
        placement: String
    )

}
