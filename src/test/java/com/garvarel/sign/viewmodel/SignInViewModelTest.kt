/*
 * Signs in from the main screen's sign-in board, then checks the reward, the streak the server
 * stores and the dialog shown on a second tap.
 */
package com.garvarel.sign.viewmodel

import android.view.View
import com.garvarel.common.R
import com.garvarel.common.dialog.CommonTipDialog
import com.garvarel.common.dialog.ThrowMoneySuccessDialog
import com.valrilix.hqwnx.AppFlowTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInViewModelTest : AppFlowTestBase() {

    @Test
    fun signsInOnceFromActivityTabThenOnlyTellsTheStreak() {
        resetUser()
        val main = startMain()
        val board = main.v<View>(com.valrilix.hqwnx.R.id.ivSignInBoard)
        click(board)
        val ask = dialog(CommonTipDialog::class.java)
        assertTrue(texts(ask).containsAll(listOf("已连续签到0天，今日签到可得100金币", "立即签到")))
        val gold = gold()
        click(ask.v(R.id.ivOperationConfirm))
        assertTrue(texts(dialog(ThrowMoneySuccessDialog::class.java)).contains("100"))
        assertEquals(gold + 100, gold())
        // The server's user info now holds a streak of 1.
        assertEquals(1, serverInt("user/info", "dailyClockNum"))

        val signed = after(CommonTipDialog::class.java) { click(board) }
        assertTrue(texts(signed).containsAll(listOf("今日已签到，已连续签到1天", "知道了")))
        // Once signed in, the dialog offers only the acknowledge button and hides its cancel
        // group.
        assertFalse(signed.v<View>(R.id.groupCancelOperation).isShown)
    }
}
