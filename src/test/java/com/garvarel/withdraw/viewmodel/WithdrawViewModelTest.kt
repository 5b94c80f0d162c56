/*
 * Walks WithdrawViewModel.launchWithdraw through each condition that blocks a withdraw, and
 * through a large withdraw that goes to audit. The start helper opens the main screen, builds the
 * view model and marks the video ad as not loaded. loadConfig must run before withdraws, since
 * without account info launchWithdraw shows nothing. Each blocked case is checked by the dialog it
 * opens, and records counts the withdraw records on the test server.
 */
package com.garvarel.withdraw.viewmodel

import android.app.Dialog
import com.garvarel.common.R as CommonR
import com.garvarel.common.constant.NavigationTabEnum
import com.garvarel.common.dialog.CommonTipDialog
import com.garvarel.common.dialog.WeChatAuthConfirmDialog
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.withdraw.R
import com.garvarel.withdraw.bean.WithdrawConfigVo
import com.garvarel.withdraw.dialog.WithdrawClockConditionDialog
import com.garvarel.withdraw.dialog.WithdrawConsumedConditionDialog
import com.garvarel.withdraw.dialog.WithdrawForceAdDialog
import com.garvarel.withdraw.dialog.WithdrawSuccessDialog
import com.garvarel.withdraw.dialog.WithdrawSuperRedScanDialog
import com.garvarel.withdraw.dialog.WithdrawVideoAdConditionDialog
import com.valrilix.hqwnx.AppFlowTestBase
import com.valrilix.hqwnx.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import videoad.VideoAdManager

class WithdrawViewModelTest : AppFlowTestBase() {

    private lateinit var main: MainActivity
    private lateinit var vm: WithdrawViewModel

    private fun start() {
        main = startMain()
        vm = WithdrawViewModel(main.application)
        // Ads start as not loaded; the forced-ad case below turns them on.
        VideoAdManager.instance.setAdLoaded(false)
    }

    private fun loadConfig(done: () -> Boolean = { true }) {
        vm.loadWithdrawConfig()
        // Waits until account info has loaded and the extra done check also holds.
        waitFor("withdraw config") { vm.accountInfoFlow.value?.let { done() } == true }
    }

    /**
     * Returns the dialog of the given type that this withdraw shows.
     */
    private fun <T : Dialog> withdraw(type: Class<T>, config: WithdrawConfigVo): T =
        after(type) { vm.launchWithdraw(main, config) }

    /**
     * Counts records by the number of id keys in the record-list response.
     */
    private fun records() = Regex("\"id\":").findAll(server("withdraw/record-list")).count()

    @Test
    fun eachUnmetConditionStopsTheWithdrawWithItsDialog() {
        resetUser()
        start()
        val first = WithdrawConfigVo(id = 1, withdrawAmountDisplay = "0.30", sequence = 1)
        val dialogs = ShadowDialog.getShownDialogs().size
        vm.launchWithdraw(main, first)
        pass(1000)
        // Without account info no dialog appears, even after a second.
        assertEquals("no account info: stops silently", dialogs, ShadowDialog.getShownDialogs().size)
        loadConfig()

        val limited = withdraw(CommonTipDialog::class.java, first.copy(isLimited = true))
        assertTrue(texts(limited).contains("今日提现机会已用完，明天再来吧"))
        limited.dismiss()
        click(withdraw(WithdrawConsumedConditionDialog::class.java,
            first.copy(hasConsumeGoldCondition = true, requireCurrencyNum = 500)).v(R.id.ivClose))
        // The plain tier stops at the sign-in condition until the server sign-in below completes
        // it.
        click(withdraw(WithdrawClockConditionDialog::class.java, first).v(R.id.ivClose))

        server("sign/sign-in")
        loadConfig { vm.accountInfoFlow.value!!.isClockComplete }
        click(withdraw(WithdrawVideoAdConditionDialog::class.java,
            first.copy(hasVideoAdNumCondition = true, requireTodayVideoNum = 9)).v(R.id.ivClose))
        click(withdraw(WithdrawSuperRedScanDialog::class.java,
            first.copy(hasSuperRedCondition = true, requireSuperRedNum = 1)).v(R.id.ivClose))
        val level = withdraw(CommonTipDialog::class.java, first.copy(hasLevelCondition = true, requireLevelNum = 5))
        assertTrue(texts(level).contains("猫咪等级达到5级才能提现，当前等级1级"))
        click(level.v(CommonR.id.ivOperationConfirm))
        val game = shadowOf(main.application).nextStartedActivity
        // The level dialog's confirm opens the main screen on the game tab.
        assertEquals(NavigationTabEnum.GAME, game.getSerializableExtra("KEY_MAIN_TARGET_INDEX"))

        VideoAdManager.instance.setAdLoaded(true)
        val sequence = after(CommonTipDialog::class.java) {
            // Sequence 3 with an ad loaded first shows the forced-ad dialog, and after it the
            // out-of-order tier is refused with a tip.
            val force = withdraw(WithdrawForceAdDialog::class.java, first.copy(sequence = 3))
            // Robolectric keeps windows GONE, so the Lottie animation waits to be visible as on a device.
            waitFor("animation") { force.binding.ivLottieAnim.drawable?.setVisible(true, false) != null }
        }
        assertTrue(texts(sequence).contains("请按顺序提现，先提现前面的档位"))
        // With the conditions met, this user, reset without bindWeChat, is asked for WeChat
        // authorisation, and no record is written.
        withdraw(WeChatAuthConfirmDialog::class.java, first)
        assertEquals(0, records())
    }

    @Test
    fun largeWithdrawAwaitsAuditWithoutSuccessDialogs() {
        resetUser(bindWeChat = true)
        server("sign/sign-in")
        // These server calls raise the user to level 2, which is checked below.
        server("common/watch-video", "type=5")
        repeat(4) { server("common/watch-video", "type=0") }
        start()
        assertEquals(2, UserInfoManager.getInstance().getUserLevel())
        loadConfig()
        // The third configured tier is submitted for audit and adds one record.
        vm.launchWithdraw(main, vm.accountInfoFlow.value!!.withdrawConfigVos[2])
        waitFor("audit notice") { toast() == "提现申请已提交，审核通过后到账" }
        assertEquals(1, records())
        // Seven seconds later no success dialog has appeared.
        pass(7000)
        assertNull(shown(WithdrawSuccessDialog::class.java))
    }
}
