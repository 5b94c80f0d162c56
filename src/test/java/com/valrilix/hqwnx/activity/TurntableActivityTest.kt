/*
 * Follows a new user from the main screen's turntable entry through four draws: three free draws
 * and then one through a video. For each draw it checks the button text, the dialog shown, the
 * gold added on the server and the video count. It then opens the rule dialog and checks that a
 * rule still loading when the screen is recreated is not shown.
 */
package com.valrilix.hqwnx.activity

import android.view.ViewGroup
import android.widget.TextView
import com.garvarel.common.dialog.CommonRuleDialog
import com.garvarel.common.dialog.ThrowMoneySuccessDialog
import com.valrilix.hqwnx.AppFlowTestBase
import com.valrilix.hqwnx.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class TurntableActivityTest : AppFlowTestBase() {

    @Test
    fun drawsFreeThenThroughVideoSpinsToRewardAndShowsRule() {
        // resetUser gives a user past the newbie guide, and startMain waits until the user info
        // has loaded.
        resetUser()
        val main = startMain()
        click(main.findViewById<ViewGroup>(R.id.ivTurntableBoard))
        val page = startedFrom(main, TurntableActivity::class.java)
        val draw = page.v<TextView>(R.id.tvDraw)
        // The board is ready once its eight prize views are present.
        waitFor("prizes") { page.v<ViewGroup>(R.id.flTurntable).childCount == 8 }
        // The count falls 3, 2, 1, 0; only the draw at 0 is a video draw, and only that draw adds
        // one to todayVideoNum.
        for (left in 3 downTo 0) {
            waitFor("$left free draws") { texts(page).contains("今日剩余免费次数：$left") }
            assertEquals(if (left > 0) "免费抽奖" else "看视频抽奖", draw.text)
            val gold = gold()
            val videos = serverInt("user/info", "todayVideoNum")
            click(draw)
            val reward = dialog(ThrowMoneySuccessDialog::class.java)
            val result = page.v<TextView>(R.id.tvResult).text.toString()
            // Reads the amount won from the result line, which must match the dialog and the
            // server's gold increase.
            val won = Regex("恭喜抽中 (\\d+)金币").find(result)!!.groupValues[1].toInt()
            assertTrue(texts(reward).contains("$won"))
            assertEquals(gold + won, gold())
            assertEquals(videos + if (left > 0) 0 else 1, serverInt("user/info", "todayVideoNum"))
            // Dismissing the dialog lets the next dialog() call find only the next draw's dialog.
            reward.dismiss()
        }
        click(page.v<TextView>(R.id.tvRule))
        assertTrue(texts(dialog(CommonRuleDialog::class.java)).any { it.contains("每天可免费抽奖3次") })

        // a screen recreated while its rule loads shows no rule over the destroyed screen
        shown(CommonRuleDialog::class.java)!!.dismiss()
        // A separate screen taps its rule and is recreated before the rule loads; ten idle rounds
        // give the load time to finish.
        val again = Robolectric.buildActivity(TurntableActivity::class.java).setup()
        again.get().v<TextView>(R.id.tvRule).performClick()
        again.recreate()
        idle(10)
        assertNull(shown(CommonRuleDialog::class.java))
    }
}
