/*
 * Exercises the app's ad wrapper against an SDK core that plays each ad at once without network.
 * It covers donate videos that take gold and show a donate dialog each round, and a throw-money
 * video whose result waits for its dialog to be tapped. It also covers a splash whose SDK config
 * vanishes, reward videos cut off by the daily limit, and interstitial and native ads under a
 * predicate and the ad switch. Suspending calls are launched on lifecycleScope, their results are
 * stored in local vars, and waitUntil polls for them.
 */
package com.valrilix.hqwnx.util

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import appconfig.GlobalConfigManager
import com.garvarel.adx.core.AdxCore
import com.garvarel.basic.constant.setAdSwitchEnabled
import com.garvarel.basic.util.SharedPreferencesUtil
import com.garvarel.common.R
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.GlobalConfigDto
import com.garvarel.common.constant.VideoAdTypeEnum
import com.garvarel.common.dialog.DonateSuccessDialog
import com.garvarel.common.dialog.ThrowMoneySuccessDialog
import com.garvarel.common.interfaces.AdSdkProvider
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.common.interfaces.VideoAdServiceHolder
import com.valrilix.hqwnx.AppFlowTestBase
import java.time.Duration
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AdSdkUtilTest : AppFlowTestBase() {

    private val ads get() = AdSdkProvider.getInstance()
    private fun user() = UserInfoManager.getInstance().getUserInfo()

    @Test
    fun donateLoopTakesGoldForEachVideoAndThrowMoneyWaitsForItsDialog() {
        resetUser()
        val main = openMain()
        val start = user().gold
        VideoAdServiceHolder.getInstance().showDonateDialog(main)
        latestDialog()!!.findViewById<View>(R.id.ivOperation)!!.performClick()
        // The main looper is advanced 1.6 s of fake time after the donate tap, before polling for
        // the reward dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        waitUntil("donate reward") { latestDialog() is DonateSuccessDialog }
        val first = user().gold
        assertTrue(first < start)
        val success = latestDialog()!!
        // The dialog's number must equal the gold just taken: gold going from 1000 to 900 must
        // show 100.
        assertEquals("${start - first}", success.findViewById<TextView>(R.id.tvDonateNum)!!.text.toString())
        success.findViewById<View>(R.id.ivOperation)!!.performClick()
        // Tapping the success dialog starts the next donate round, so a different
        // DonateSuccessDialog instance must replace this one and gold must drop again.
        waitUntil("next donate reward") { latestDialog() !== success && latestDialog() is DonateSuccessDialog }
        assertTrue(user().gold < first)

        var thrown: CommonRewardVo? = null
        val before = user().gold
        main.lifecycleScope.launch {
            thrown = VideoAdServiceHolder.getInstance().watchVideoToConsume(main, VideoAdTypeEnum.THROW_MONEY, "rv", "")
        }
        waitUntil("throw dialog") { latestDialog() is ThrowMoneySuccessDialog }
        // While the throw-money dialog is up, the suspend call has not returned, so thrown is
        // still null even though gold has already gone down.
        assertNull(thrown)
        assertTrue(user().gold < before)
        (latestDialog()!!.findViewById<ViewGroup>(android.R.id.content)!!).getChildAt(0).performClick()
        waitUntil("throw done") { thrown != null }
    }

    @Test
    fun aSplashThatFailsToLoadEndsInitAd() {
        val main = openMain()
        SharedPreferencesUtil.putBoolean(key = "KEY_SPLASH_AD_FORBID", value = false)
        // AdxCore's private config is read and cleared by reflection, so the SDK reports itself
        // uninitialised while the splash is pending; finally restores it for later tests.
        val config = AdxCore::class.java.getDeclaredField("config").apply { isAccessible = true }
        val ready = config.get(AdxCore)
        val start = main.lifecycleScope.launch { ads.initAd() }
        // the SDK is no longer ready when the splash loads
        config.set(AdxCore, null)
        try {
            idle()
        } finally {
            config.set(AdxCore, ready)
        }
        // initAd must have finished, rather than stay suspended, after the splash is refused.
        assertFalse(start.isActive)
    }

    @Test
    fun rewardVideoCreditsServerRewardUntilTheDailyLimit() {
        val main = openMain()
        var reward: CommonRewardVo? = null
        var redDone = false
        var red: Boolean? = null
        main.lifecycleScope.launch { reward = ads.watchVideoAd(main, VideoAdTypeEnum.DAILY_TASK) }
        waitUntil("video") { reward != null }
        assertEquals(reward!!.gold, user().gold)
        main.lifecycleScope.launch {
            red = ads.watchSuperRedVideoAd(main, VideoAdTypeEnum.SUPER_RED_WATCH_VIDEO, onFinish = { redDone = true })
        }
        waitUntil("super red video") { red != null }
        assertEquals(true, red)
        assertTrue(redDone)
        val watched = user().todayVideoNum
        assertTrue(watched >= 1)
        // The daily limit is lowered to the count already watched. The next reward and super red
        // videos must then give null and false with a limit toast, and todayVideoNum must stay the
        // same. finally sets the limit back to 100.
        GlobalConfigManager.get().update(listOf(GlobalConfigDto("daily_video_limit", "$watched")))
        try {
            var done = false
            main.lifecycleScope.launch {
                reward = ads.watchVideoAd(main, VideoAdTypeEnum.DAILY_TASK)
                red = ads.watchSuperRedVideoAd(main, VideoAdTypeEnum.SUPER_RED_WATCH_VIDEO)
                done = true
            }
            // Both calls run in one coroutine, so done is set only after both have returned.
            waitUntil("limited") { done }
            assertNull(reward)
            assertEquals(false, red)
            assertEquals("今日视频数已达到上限，请明日再来~", ShadowToast.getTextOfLatestToast())
            assertEquals(watched, user().todayVideoNum)
        } finally {
            GlobalConfigManager.get().update(listOf(GlobalConfigDto("daily_video_limit", "100")))
        }
    }

    @Test
    fun interstitialAndNativeFollowPredicateAndAdSwitch() {
        val main = openMain()
        val calls = mutableListOf<String>()
        // show passes p as the interstitial's predicate, and calls records the shown and closed
        // callbacks in order.
        val show = { p: Boolean -> ads.showInterstitialAd(main, "int001", { p }, { calls += "shown" }, { calls += "closed" }) }
        // banner places a native ad in a new FrameLayout, also asks for an interstitial with a
        // false predicate, then idles so the posted work runs.
        val banner = { FrameLayout(main).also { ads.showNativeAd(main, main, it, "native001"); show(false); idle() } }
        show(true)
        val on = banner()
        assertEquals(listOf("shown", "closed"), calls)
        assertEquals(View.VISIBLE to 1, on.visibility to on.childCount)

        runBlocking { setAdSwitchEnabled(false) }
        try {
            val off = banner()
            // With the switch on, the false-predicate request added nothing; with it off, the same
            // request still reports shown then closed, while the native container is hidden and
            // empty.
            assertEquals(View.GONE to 0, off.visibility to off.childCount)
            assertEquals(listOf("shown", "closed", "shown", "closed"), calls)
        } finally {
            runBlocking { setAdSwitchEnabled(true) }
        }
    }
}
