/*
 * Opens the mine tab and walks through it: the account ID and gold, two pull-to-refresh rounds
 * that each collect a floating bubble, and the sign-in task from doing it to claiming its 200
 * gold. It then checks a video task's progress and the links to the turntable and withdraw-record
 * screens. While the tab opens, the thread's uncaught-exception handler is swapped, so anything
 * thrown there is collected and asserted empty rather than lost.
 */
package com.valrilix.hqwnx.fragment

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garvarel.basic.base.EventBus
import com.garvarel.common.R as CommonR
import com.garvarel.common.dialog.CommonTipDialog
import com.garvarel.common.dialog.ThrowMoneySuccessDialog
import com.garvarel.common.event.RefreshEvent
import com.garvarel.common.event.RefreshTypeEnum
import com.garvarel.task.R as TaskR
import com.garvarel.withdraw.activity.WithdrawRecordActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.valrilix.hqwnx.AppFlowTestBase
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.activity.TurntableActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MineTabFragmentTest : AppFlowTestBase() {

    @Test
    fun showsUserAndDoesAndReceivesDailyTasks() {
        resetUser()
        val main = startMain()
        // A daily-task refresh posted before the tab first opens reaches its view model at registration.
        EventBus.post(RefreshEvent(RefreshTypeEnum.DAILY_TASK))
        val uncaught = mutableListOf<Throwable>()
        val previous = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            tab(main, 3)
            idle()
        } finally {
            // The previous handler is put back in finally even if opening the tab throws, so later
            // code runs with the handler it had before.
            Thread.currentThread().uncaughtExceptionHandler = previous
        }
        assertEquals(emptyList<Throwable>(), uncaught)
        // The account code is taken from the raw user/info response with a regex, so the tab's
        // 账户ID text is compared with what the server reports.
        val account = Regex("\"accountCode\":\"(\\w+)\"").find(server("user/info"))!!.groupValues[1]
        waitFor("user info") { texts(main).containsAll(listOf("账户ID：$account", "${gold()}")) }
        val list = main.v<RecyclerView>(R.id.rvDailyTask)
        fun row(i: Int) = texts(list.getChildAt(i))
        fun op(i: Int) = list.getChildAt(i).findViewById<TextView>(TaskR.id.tvTaskOperation)!!
        // Rows are read by RecyclerView child index, so row(i) and op(i) below assume these five
        // rows are attached; a missing child fails on the !! or on a null view.
        waitFor("tasks") { list.childCount == 5 }
        val refresh = main.v<SmartRefreshLayout>(R.id.srlRefresh)
        repeat(2) { pull ->
            server("activity/receive-bubble")
            refresh.autoRefresh()
            // The pull's task list lands too, so its late result cannot end the next pull's spinner early.
            waitFor("pull ${pull + 1}") {
                "${gold()}" in texts(main) && refresh.state == RefreshState.None && row(3)[1] == "领取10次漂浮气泡(${pull + 1}/10)"
            }
        }
        assertEquals(listOf("每日签到", "完成今日签到(0/1)", "去完成"), row(0))

        // Doing the sign-in task takes a confirm in the tip dialog and closing the money dialog;
        // only then does the row turn to 1/1 with 领取.
        click(op(0))
        click(dialog(CommonTipDialog::class.java).v(CommonR.id.ivOperationConfirm))
        dialog(ThrowMoneySuccessDialog::class.java).dismiss()
        waitFor("sign-in task done") { row(0) == listOf("每日签到", "完成今日签到(1/1)", "领取") }
        val gold = gold()
        click(op(0))
        val reward = dialog(ThrowMoneySuccessDialog::class.java)
        assertTrue(texts(reward).contains("200"))
        // The 200 in the reward dialog must match the exact rise in gold between the reads before
        // and after the claim.
        assertEquals(gold + 200, gold())
        reward.dismiss()
        waitFor("sign-in reward received") { row(0).last() == "已完成" }
        // A received task keeps its button disabled.
        assertFalse(op(0).isEnabled)

        click(op(1))
        waitFor("video task progress") { row(1)[1] == "观看5个激励视频(1/5)" }
        click(op(2))
        // Only the class of the next started intent is checked; the turntable screen itself is not
        // brought up.
        assertEquals(TurntableActivity::class.java.name, shadowOf(main.application).nextStartedActivity.component!!.className)
        click(main.v(R.id.tvFunctionWithdrawRecord))
        startedFrom(main, WithdrawRecordActivity::class.java)
    }
}
