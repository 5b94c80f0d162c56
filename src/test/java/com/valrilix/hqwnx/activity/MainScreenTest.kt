/*
 * Checks the main screen after entering through the launcher. It covers the fragment each bottom
 * tab shows, background music that follows the app's visibility and the stored switch, routing to
 * a tab, and the exit prompt. It also checks that an interstitial is requested on every third tab
 * switch, and the newbie guide and blessing reward for a fresh user. Each test starts from
 * firstInstall's state.
 */
package com.valrilix.hqwnx.activity

import android.app.Application
import android.media.AudioManager
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import appconfig.GlobalConfigManager
import com.garvarel.basic.util.DataStoreUtil
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.GlobalConfigDto
import com.garvarel.common.bean.updateCache
import com.garvarel.common.constant.NavigationTabEnum
import com.garvarel.common.dialog.BlessingWelfareDialog
import com.garvarel.common.dialog.CommonTipDialog
import com.garvarel.common.interfaces.AdSdkProvider
import com.garvarel.common.interfaces.IAdSdkCore
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.common.util.AppRouter
import com.garvarel.newbie.dialog.NewbieConversationDialog
import com.garvarel.newbie.dialog.NewbieScratchDialog
import com.garvarel.newbie.dialog.NewbieWelfareDialog
import com.valrilix.hqwnx.AppFlowTestBase
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.fragment.ActivityTabFragment
import com.valrilix.hqwnx.fragment.GameTabFragment
import com.valrilix.hqwnx.fragment.MineTabFragment
import com.valrilix.hqwnx.fragment.WithdrawTabFragment
import com.valrilix.hqwnx.viewmodel.BgmViewModel
import kotlinx.coroutines.runBlocking
import navconfig.NavigationConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MainScreenTest : AppFlowTestBase() {

    @Before
    fun fresh() = firstInstall()

    /**
     * Exactly one fragment must be visible; single throws when none or several are.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.fragments.single { it.isVisible }.javaClass

    @Test
    fun tabsSwitchFragmentsRouteSelectsTabAndBackAsksBeforeExit() {
        val controller = enterMain()
        val main = controller.get()
        assertEquals(ActivityTabFragment::class.java, shown(main))
        // Using the activity as the owner returns the same BgmViewModel the screen holds.
        val bgm = ViewModelProvider(main)[BgmViewModel::class.java]
        waitUntil("music") { bgm.player.isPlaying }
        // the launcher has finished, so only the main screen is started: stopping it hides the app
        setTracker("startedCount" to 1)
        // Stopping the only started screen pauses the music, and restarting it resumes the music.
        controller.pause().stop()
        assertFalse(bgm.player.isPlaying)
        controller.start().resume()
        idle()
        assertTrue(bgm.player.isPlaying)
        // switched off, the music gives its audio focus back; switched on, it asks again and plays
        val audio = shadowOf(bgm.getApplication<Application>().getSystemService(AudioManager::class.java))
        runBlocking { DataStoreUtil.putValue("KEY_BGM_SWITCH", false) }
        waitUntil("music off") { !bgm.player.isPlaying }
        // The abandoned focus request is the same object that was requested.
        assertSame(audio.lastAudioFocusRequest.audioFocusRequest, audio.lastAbandonedAudioFocusRequest)
        runBlocking { DataStoreUtil.putValue("KEY_BGM_SWITCH", true) }
        waitUntil("music on") { bgm.player.isPlaying }
        // (i + 1) % 4 taps tabs 1, 2, 3 and then 0, each checked against the fragment expected for
        // it.
        listOf(GameTabFragment::class.java, WithdrawTabFragment::class.java, MineTabFragment::class.java, ActivityTabFragment::class.java)
            .forEachIndexed { i, type -> tab(main, (i + 1) % 4); assertEquals(type, shown(main)) }

        AppRouter.openMainTab(NavigationTabEnum.WITHDRAW)
        // The route starts a new MainActivity intent, which is handed to the existing activity
        // through newIntent.
        controller.newIntent(started(MainActivity::class.java).intent)
        idle()
        assertEquals(WithdrawTabFragment::class.java, shown(main))

        // Back opens the exit prompt instead of finishing; its cancel keeps the screen, and its
        // confirm finishes it.
        main.onBackPressedDispatcher.onBackPressed()
        val ask = latestDialog() as CommonTipDialog
        val words = listOf(R.string.main_exit_title, R.string.main_exit_content, R.string.main_exit_confirm).map(main::getString)
        assertTrue(texts(ask).containsAll(words))
        click(ask.binding.ivOperationCancel)
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        click((latestDialog() as CommonTipDialog).binding.ivOperationConfirm)
        assertTrue(main.isFinishing)
    }

    @Test
    fun interstitialShowsOnEveryThirdTabSwitch() {
        val main = enterMain().get()
        // Keeps the real core so the wrapper can forward calls to it and the finally block can put
        // it back.
        val real = AdSdkProvider.getInstance()
        var shows = 0
        // Delegates every call to the real core and counts only interstitial requests.
        AdSdkProvider.register(object : IAdSdkCore by real {
            override fun showInterstitialAd(
                activity: ComponentActivity, placement: String, predicate: () -> Boolean,
                onAdShown: () -> Unit, onAdClosed: () -> Unit,
            ) {
                shows++
                real.showInterstitialAd(activity, placement, predicate, onAdShown, onAdClosed)
            }
        })
        // The finally block restores the real core and an interval of "3", so a failure does not
        // leave the wrapper or interval 0 in place.
        try {
            // Taps 1, 2, 3, 0, 1, 2, 3 are seven switches; the count rises on the 3rd and 6th,
            // giving 0, 0, 1, 1, 1, 2, 2.
            val counts = (1..7).map { tab(main, it % 4); shows }
            assertEquals(listOf(0, 0, 1, 1, 1, 2, 2), counts)
            // With the interval at "0", four more switches (0, 1, 2, 3) request no interstitial,
            // so the count stays at 2.
            GlobalConfigManager.get().update(listOf(GlobalConfigDto(NavigationConfig.KEY_CLICK_INTERVAL, "0")))
            repeat(4) { tab(main, it) }
            assertEquals(2, shows)
        } finally {
            AdSdkProvider.register(real)
            GlobalConfigManager.get().update(listOf(GlobalConfigDto(NavigationConfig.KEY_CLICK_INTERVAL, "3")))
        }
    }

    @Test
    fun newUserGetsNewbieGuideAndLowGoldRewardBringsBlessing() {
        enterMain()
        // Entering as a fresh user brings up the newbie conversation.
        waitUntil("conversation") { latestDialog() is NewbieConversationDialog }
        val talk = latestDialog() as NewbieConversationDialog
        // Three seconds of looper time let the first line appear.
        pass(3000)
        assertTrue("喵~欢迎来到猫咪的家！" in texts(talk))
        // Three taps, each followed by three seconds, end the conversation.
        repeat(3) { talk.binding.root.performClick(); pass(3000) }
        assertFalse(talk.isShowing)

        val scratch = latestDialog() as NewbieScratchDialog
        click(scratch.binding.ivDialogBg)
        // The scratch gives 3000 gold, both in the local user info and on the server.
        waitUntil("newbie gold") { UserInfoManager.getInstance().getUserInfo().gold == 3000 }
        assertEquals(3000, serverInt("user/info", "gold"))
        click(scratch.binding.ivDialogBg) // a second tap while the animation runs: refused
        // The refused second tap shows this toast.
        waitFor("refusal") { toast() == "新人福利已领取" }
        scratch.dismiss() // what the scratch animation's end does
        idle()
        assertTrue("3000" in texts(latestDialog() as NewbieWelfareDialog))

        // Gold of 101 brings no blessing, while exactly 100 brings one showing 1000; only this
        // boundary is checked.
        runBlocking { CommonRewardVo(gold = 101).updateCache() }
        idle()
        assertFalse(latestDialog() is BlessingWelfareDialog)
        runBlocking { CommonRewardVo(gold = 100).updateCache() }
        idle()
        assertTrue(texts(latestDialog() as BlessingWelfareDialog).any { "1000" in it })
    }
}
