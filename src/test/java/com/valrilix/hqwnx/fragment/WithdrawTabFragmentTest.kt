/*
 * Covers the withdraw tab for a WeChat-bound user: four amount options with the first one
 * preselected, and a withdrawal that first passes the daily clock-in dialog. It also covers the
 * rule dialog, a rule request whose screen is destroyed before it returns, and the record screen.
 * That screen must list each new withdrawal after a load-more followed by a refresh.
 */
package com.valrilix.hqwnx.fragment

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.garvarel.common.dialog.CommonRuleDialog
import com.garvarel.withdraw.R as WithdrawR
import com.garvarel.withdraw.activity.WithdrawRecordActivity
import com.garvarel.withdraw.dialog.WithdrawAmountDialog
import com.garvarel.withdraw.dialog.WithdrawClockConditionDialog
import com.garvarel.withdraw.dialog.WithdrawSuccessDialog
import com.garvarel.withdraw.viewmodel.WithdrawViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.valrilix.hqwnx.AppFlowTestBase
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.activity.AccountCancellationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class WithdrawTabFragmentTest : AppFlowTestBase() {

    @Test
    fun withdrawsFirstAmountThroughClockConditionAndListsTheRecord() {
        resetUser(bindWeChat = true)
        val main = startMain()
        tab(main, 2)
        val configs = main.v<LinearLayout>(R.id.llConfigs)
        waitFor("configs") { configs.childCount == 4 }
        assertEquals(listOf("0.30元", "0.50元", "1.00元", "5.00元"), texts(configs))
        assertTrue(configs.getChildAt(0).isSelected)

        click(main.v(R.id.tvWithdraw))
        val clock = dialog(WithdrawClockConditionDialog::class.java)
        assertTrue(texts(clock).containsAll(listOf("今日需打卡1次才能提现", "打卡进度：0/1")))
        // Tapping the clock-in button leads to a success dialog and then an amount dialog naming
        // 0.3, the first and selected option.
        click(clock.v(WithdrawR.id.ivOperation))
        dialog(WithdrawSuccessDialog::class.java)
        val amount = dialog(WithdrawAmountDialog::class.java)
        assertTrue(texts(amount).contains("0.3"))

        click(main.v(R.id.tvRule))
        assertTrue(texts(dialog(CommonRuleDialog::class.java)).any { it.contains("每日最多提现3次") })
        // a screen destroyed while its rule loads gets no rule
        shown(CommonRuleDialog::class.java)!!.dismiss()
        // The rule is requested for a freshly set-up activity, which is then paused, stopped and
        // destroyed before the looper idles, so the pending result finds its screen gone and must
        // show no dialog.
        val gone = Robolectric.buildActivity(AccountCancellationActivity::class.java).setup()
        WithdrawViewModel(main.application).showWithdrawRuleDialog(gone.get())
        gone.pause().stop().destroy()
        idle(10)
        assertNull(shown(CommonRuleDialog::class.java))
        click(main.v(R.id.tvRecord))
        val page = startedFrom(main, WithdrawRecordActivity::class.java)
        val records = page.v<RecyclerView>(WithdrawR.id.rvRecord)
        waitFor("record") { records.childCount == 1 }
        val record = texts(records.getChildAt(0))
        assertEquals(listOf("提现0.30元", "已到账"), listOf(record.first(), record.last()))
        // each pull ends, so the next one runs: a pull-up, then a pull-down that shows the newer record, twice
        val refresh = page.v<SmartRefreshLayout>(WithdrawR.id.srlRefresh)
        // Each pair holds a tier id and the video types reported as watched before that tier is
        // submitted; tier 2 must leave 2 records in the list and tier 3 must leave 3, which is why
        // childCount is compared with tier.
        for ((tier, videoTypes) in listOf(2 to "2,2,2", 3 to "5,2")) {
            videoTypes.split(',').forEach { server("common/watch-video", "type=$it") }
            server("withdraw/submit", "id=$tier")
            // autoLoadMore and autoRefresh return whether the layout started the pull, so
            // asserting true also checks that the previous pull had ended.
            assertTrue(refresh.autoLoadMore())
            waitFor("load more ends") { refresh.state == RefreshState.None }
            assertTrue(refresh.autoRefresh())
            waitFor("newer record") { records.childCount == tier && refresh.state == RefreshState.None }
        }
    }
}
