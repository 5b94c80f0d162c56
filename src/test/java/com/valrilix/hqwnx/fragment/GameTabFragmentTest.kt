/*
 * Drives the game tab end to end. It checks that the cat's coin count grows by about one per
 * elapsed second. It then switches the cat's mode five times through its confirm dialog, checking
 * the mode text and the server's catMode after each switch. The level-up dialog must appear only
 * after the fifth switch.
 */
package com.valrilix.hqwnx.fragment

import android.os.SystemClock
import android.widget.TextView
import com.garvarel.game.R as GameR
import com.garvarel.game.dialog.LevelUpgradeDialog
import com.garvarel.game.dialog.ToggleCatModeDialog
import com.valrilix.hqwnx.AppFlowTestBase
import com.valrilix.hqwnx.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class GameTabFragmentTest : AppFlowTestBase() {

    @Test
    fun countsCatMoneyTogglesModeThroughVideosAndShowsLevelUp() {
        resetUser()
        val main = startMain()
        tab(main, 1)
        val mode = main.v<TextView>(R.id.tvCatMode)
        val money = main.v<TextView>(R.id.tvCatMoney)
        waitFor("cat info") { mode.text == "招财猫：每秒产出金币" }
        assertEquals("Lv.1", main.v<TextView>(R.id.tvCatLevel).text)
        val start = money.text.toString().toLong()
        val since = SystemClock.uptimeMillis()
        pass(3000)
        // The gain is compared with whole seconds measured around pass(3000), allowing one extra
        // coin: 3100 ms elapsed gives seconds = 3, so a gain of 3 or 4 passes.
        val seconds = (SystemClock.uptimeMillis() - since) / 1000
        assertTrue(money.text.toString().toLong() - start in seconds..seconds + 1)

        for (toggle in 1..5) {
            click(main.v(R.id.tvToggleMode))
            val ask = dialog(ToggleCatModeDialog::class.java)
            // Odd toggles (1, 3, 5) switch to the consuming cat and even ones switch back, so
            // catMode on the server reads 2 after odd toggles and 1 after even ones.
            val consume = toggle % 2 == 1
            assertTrue(texts(ask).contains(if (consume) "切换为消费猫，每秒帮你消费金币" else "切换为招财猫，每秒为你赚取金币"))
            click(ask.v(GameR.id.ivToggleOperation))
            waitFor("toggled") { !ask.isShowing }
            assertEquals(if (consume) "消费猫：每秒消耗金币" else "招财猫：每秒产出金币", mode.text)
            assertEquals(if (consume) 2 else 1, serverInt("game/cat-detail", "catMode"))
            assertEquals(toggle < 5, shown(LevelUpgradeDialog::class.java) == null)
        }
        val levelUp = dialog(LevelUpgradeDialog::class.java)
        assertEquals(listOf("Lv.1", "Lv.2", "-2", "-4"), listOf(GameR.id.tvOldLevel, GameR.id.tvNewLevel,
            GameR.id.tvOldChangeNum, GameR.id.tvNewChangeNum).map { levelUp.v<TextView>(it).text.toString() })
        assertEquals("Lv.2", main.v<TextView>(R.id.tvCatLevel).text)
    }
}
