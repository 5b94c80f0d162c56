/*
 * Plays the super red packet flows end to end on a main screen backed by the test server,
 * advancing the clock with pass and catching dialogs with after and dialog. The poverty packet
 * moves from a video to a 30-second app trial and then to claimable, and pays 500 gold; closing it
 * offers conversion into a video task. The withdraw packet is reached from a withdraw that
 * requires one packet and ends with its complete dialog and 1000 gold. A last test checks stage
 * codes, the enabled steps of the withdraw video dialog and the trial countdown.
 */
package com.garvarel.red.core

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.garvarel.common.dialog.ThrowMoneySuccessDialog
import com.garvarel.red.bean.SuperRedInfo
import com.garvarel.red.constant.SuperRedStage
import com.garvarel.red.interfaces.ISuperRedVideoTaskDialog
import com.garvarel.withdraw.R as WithdrawR
import com.garvarel.withdraw.bean.WithdrawConfigVo
import com.garvarel.withdraw.dialog.WithdrawSuperRedCompleteDialog
import com.garvarel.withdraw.dialog.WithdrawSuperRedDownloadDialog
import com.garvarel.withdraw.dialog.WithdrawSuperRedScanDialog
import com.garvarel.withdraw.dialog.WithdrawSuperRedVideoAdDialog
import com.garvarel.withdraw.viewmodel.WithdrawViewModel
import com.misano.library.utils.AppLifecycleTracker
import com.valrilix.hqwnx.AppFlowTestBase
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.activity.AccountCancellationActivity
import com.valrilix.hqwnx.dialog.PovertySuperRedDialog
import com.valrilix.hqwnx.dialog.SuperRedExitConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test

class SuperRedSdkTest : AppFlowTestBase() {

    /** A packet dialog an earlier test left open would keep new ones from showing. */
    @Before
    fun closeLeftoverPacket() {
        // shownDialog is a static field, hence get(null), and holds the packet dialog currently
        // open.
        val shown = SuperRedSdk::class.java.getDeclaredField("shownDialog").apply { isAccessible = true }
        (shown.get(null) as ISuperRedVideoTaskDialog?)?.dismissDialog()
    }

    @Test
    fun povertyPacketGoesThroughItsStagesToTheRewardAndConvertsToVideosOnExit() {
        resetUser()
        val main = startMain()
        click(main.v(R.id.ivPovertyBoard))
        var red = dialog(PovertySuperRedDialog::class.java)
        // A local function, so each call reads the task text as it is at that moment.
        fun task() = red.v<TextView>(R.id.tvTask).text.toString()
        val operation = red.v<TextView>(R.id.tvOperation)
        // The last three texts are the amount, the task and the button label at the video stage.
        assertEquals(listOf("0.50", "观看并下载广告中的应用", "去观看"), texts(red).takeLast(3))

        click(operation)
        waitFor("experience stage") { operation.text == "去体验" }
        assertEquals("体验应用，还需 30 秒", task())
        click(operation)
        // 31 seconds of clock pass the 30-second trial, leaving 0 seconds.
        pass(31_000)
        assertEquals("体验应用，还需 0 秒", task())
        // the app, hidden while the user tries the other app, comes back to the front
        setTracker("startedCount" to 0, "hiddenTime" to 1L)
        // With the started count at 0 and a hidden time set, this start counts as the app coming
        // back, after which the packet becomes claimable.
        AppLifecycleTracker.getInstance().onActivityStarted(main)
        waitFor("available stage") { operation.text == "立即领取" }
        val gold = gold()
        click(operation)
        val reward = dialog(ThrowMoneySuccessDialog::class.java)
        // Claiming pays 500 gold and closes the packet dialog behind the reward dialog.
        assertEquals(gold + 500, gold())
        assertFalse(red.isShowing)
        reward.dismiss()

        // after returns the dialog of the given type that is shown while its block runs.
        red = after(PovertySuperRedDialog::class.java) { click(main.v(R.id.ivPovertyBoard)) }
        click(red.v(R.id.tvClose))
        val exit = dialog(SuperRedExitConfirmDialog::class.java)
        red = after(PovertySuperRedDialog::class.java) { click(exit.v(R.id.tvConvertVideo)) }
        assertFalse(exit.isShowing)
        // Converting turns the packet into a three-video task, and one watched video brings it to
        // two.
        assertEquals("观看视频，还需 3 个", task())
        click(red.v(R.id.tvOperation))
        waitFor("one video watched") { task() == "观看视频，还需 2 个" }
        click(red.v(R.id.tvClose))
        assertFalse(red.isShowing)
    }

    @Test
    fun withdrawPacketStartsFromTheWithdrawChainAndEndsWithItsCompleteDialog() {
        resetUser(bindWeChat = true)
        server("sign/sign-in")
        val main = startMain()
        val vm = WithdrawViewModel(main.application)
        vm.loadWithdrawConfig()
        waitFor("withdraw config") { vm.accountInfoFlow.value != null }
        val scan = after(WithdrawSuperRedScanDialog::class.java) {
            vm.launchWithdraw(main, WithdrawConfigVo(id = 1, sequence = 1, hasSuperRedCondition = true, requireSuperRedNum = 1))
        }
        val red = after(WithdrawSuperRedDownloadDialog::class.java) { click(scan.v(WithdrawR.id.ivOperation)) }
        val operation = red.v<TextView>(WithdrawR.id.tvOperation)
        assertEquals(listOf("1.00", "看视频下载"), listOf(red.v<TextView>(WithdrawR.id.tvAmount).text, operation.text))
        // Each pair is the label before the click and the one expected after it: the video click
        // leads to the trial, the first trial click starts the 30-second wait, and the trial click
        // after that wait leads to claiming.
        for ((stage, next) in listOf("看视频下载" to "去体验", "去体验" to "去体验", "去体验" to "立即领取")) {
            assertEquals(stage, operation.text)
            click(red.v(WithdrawR.id.ivOperation))
            if (stage == next) pass(31_000) else waitFor(next) { operation.text == next }
        }
        assertEquals("体验0秒", red.v<TextView>(WithdrawR.id.tvStepExperience).text)
        val gold = gold()
        after(WithdrawSuperRedCompleteDialog::class.java) { click(red.v(WithdrawR.id.ivOperation)) }
        assertFalse(red.isShowing)
        // The complete dialog comes with 1000 gold, and the account then counts one finished
        // packet.
        assertEquals(gold + 1000, gold())
        waitFor("packet counted") { vm.accountInfoFlow.value!!.completeSuperRedNum == 1 }
    }

    @Test
    fun stagesFollowServerCodesAndLeftSecondsCountDownToZero() {
        // Codes 0 to 3 map to the entries in declaration order, and code 7 also maps to COMPLETE.
        assertEquals(SuperRedStage.entries, listOf(0, 1, 2, 3).map(SuperRedStage::ofCode))
        assertEquals(SuperRedStage.COMPLETE, SuperRedStage.ofCode(7))

        // the withdraw video dialog shows its available step disabled until the packet reaches it
        val video = WithdrawSuperRedVideoAdDialog(launch(AccountCancellationActivity::class.java)).apply { show() }
        fun available(stage: SuperRedStage): List<Boolean> {
            // Only the stage changes between calls; the other arguments stay fixed.
            video.showSuperRedInfo(SuperRedInfo(1, "withdraw", stage, true, true, 2, 30, "1.00"))
            return listOf(WithdrawR.id.ivStepAvailable, WithdrawR.id.tvStepAvailable, WithdrawR.id.tvStepVideoAd).map { video.v<View>(it).isEnabled }
        }
        // At the video stage the available step's icon and text are disabled, while the video step
        // stays enabled.
        assertEquals(listOf(false, false, true), available(SuperRedStage.VIDEO_AD))
        assertEquals(listOf(true, true, true), available(SuperRedStage.AVAILABLE))
        video.dismiss()

        // A start time of 0 leaves the full 30 seconds in leftSecondsFlow when the trial info is
        // saved.
        SuperRedSdk.experienceStartTime = 0L
        SuperRedSdk.saveSuperRedInfo(SuperRedInfo(1, "poverty", SuperRedStage.EXPERIENCE, false, true, 0, 30, "0.50"))
        assertEquals(30, SuperRedSdk.leftSecondsFlow.value)
        SuperRedSdk.experienceStartTime = SystemClock.elapsedRealtime()
        pass(12_500)
        // 12.5 seconds into a 30-second trial the result is 18, so a second that has only partly
        // run still counts.
        assertEquals(18, SuperRedSdk.leftSeconds())
        pass(30_000)
        // At 42.5 seconds in, the count stays at 0 rather than going negative.
        assertEquals(0, SuperRedSdk.leftSeconds())
        // Resets the shared start time so other tests do not inherit a running trial.
        SuperRedSdk.experienceStartTime = 0L
    }
}
