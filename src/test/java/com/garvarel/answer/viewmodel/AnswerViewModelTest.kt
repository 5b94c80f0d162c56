/*
 * Drives the answer tab end to end. A correct first answer must show the reward dialog, add 100
 * gold and raise the server's right-answer count to 1, and a wrong second answer must change
 * neither.
 */
package com.garvarel.answer.viewmodel

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.garvarel.common.dialog.ThrowMoneySuccessDialog
import com.valrilix.hqwnx.AppFlowTestBase
import com.valrilix.hqwnx.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AnswerViewModelTest : AppFlowTestBase() {

    @Test
    fun rightAnswerIsRewardedWrongOneIsNotAndNextQuestionLoads() {
        resetUser()
        val main = startMain()
        tab(main, 1)
        val question = main.v<TextView>(R.id.tvQuestion)
        val options = main.v<LinearLayout>(R.id.llOptions)
        // Finds an option by its exact text; first throws if no child matches.
        fun option(text: String): View = (0 until options.childCount).map(options::getChildAt).first { (it as TextView).text == text }
        waitFor("question") { question.text == "猫咪一天大约睡多少小时？" && options.childCount == 3 }
        val gold = gold()
        click(option("12到16小时"))
        val reward = dialog(ThrowMoneySuccessDialog::class.java)
        assertTrue(texts(reward).contains("100"))
        assertEquals(gold + 100, gold())
        assertEquals(1, serverInt("user/info", "totalRightAnswer"))
        reward.dismiss()

        waitFor("next question") { question.text == "猫咪的胡须主要用来做什么？" }
        click(option("吃饭"))
        // Waiting for the third question means the wrong answer has been processed before the
        // totals are compared.
        waitFor("third question") { question.text == "猫咪开心时常会发出什么声音？" }
        assertEquals(gold + 100, gold())
        assertEquals(1, serverInt("user/info", "totalRightAnswer"))
    }
}
