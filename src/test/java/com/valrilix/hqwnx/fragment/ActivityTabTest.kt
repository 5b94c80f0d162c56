/*
 * Checks the activity tab's bubbles for a user from firstInstall. A claim shows gold and counts on
 * the server, then the bubble cools for fifteen seconds and refuses taps. At twenty claims a day
 * bubbles show the limit and an error toast. The tests also cover a claim that outlives a
 * recreated screen, and the sign-in, poverty-red and turntable entries.
 */
package com.valrilix.hqwnx.fragment

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.garvarel.common.dialog.ThrowMoneySuccessDialog
import com.garvarel.common.interfaces.UserInfoManager
import com.valrilix.hqwnx.AppFlowTestBase
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.activity.TurntableActivity
import com.valrilix.hqwnx.dialog.PovertySuperRedDialog
import com.valrilix.hqwnx.widget.DonateBubbleView
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ActivityTabTest : AppFlowTestBase() {

    @Before
    fun fresh() = firstInstall()

    /**
     * The bubble's label shows either its name or the cooling countdown.
     */
    private fun label(bubble: DonateBubbleView) = bubble.findViewById<TextView>(R.id.tvDonateName)!!.text.toString()

    @Test
    fun bubblesClaimGoldCoolFifteenSecondsAndStopAtDailyLimit() {
        val main = enterMain().get()
        val tab = main.supportFragmentManager.fragments.single { it is ActivityTabFragment } as ActivityTabFragment
        val bubble = tab.binding.bubbleView1
        click(bubble)
        waitFor("gold dialog") { latestDialog() is ThrowMoneySuccessDialog }
        val gold = serverInt("user/info", "gold")
        // The fresh user's whole server gold comes from this claim and is shown in the dialog.
        assertTrue(gold > 0 && "$gold" in texts(latestDialog()!!))
        assertEquals(1, serverInt("user/info", "dailyReceiveFloatingNum"))
        // While cooling, the label reads as seconds, such as " 12S ".
        assertTrue(bubble.isCooling() && label(bubble).matches(Regex(" \\d+S ")))
        latestDialog()!!.dismiss()

        // A tap while cooling claims nothing; the server count stays at 1.
        click(bubble)
        pass(1000)
        assertEquals(1, serverInt("user/info", "dailyReceiveFloatingNum"))
        // After the fifteen-second cooldown the label returns to its name and cooling ends.
        pass(15000)
        assertEquals(main.getString(R.string.drop_cat_food), label(bubble))
        assertFalse(bubble.isCooling())

        // Nineteen more claims on the server bring the count to 20; reloading the user info makes
        // the bubbles show the limit.
        repeat(19) { server("activity/receive-bubble") }
        main.lifecycleScope.launch { UserInfoManager.getInstance().requestUserInfo() }
        waitUntil("limit") { label(tab.binding.bubbleView2) == main.getString(R.string.daily_limited) }
        click(tab.binding.bubbleView2)
        // A tap at the limit shows the data error toast and leaves the count at 20.
        assertEquals(main.getString(R.string.data_error), ShadowToast.getTextOfLatestToast())
        assertEquals(20, serverInt("user/info", "dailyReceiveFloatingNum"))
    }

    @Test
    fun aClaimEndsWithTheTabsViewAndTheNewViewClaimsAgain() {
        val main = enterMain()
        // Looks up the fragment again on each call, because recreate replaces it with a new one.
        fun tab() = main.get().supportFragmentManager.fragments.single { it is ActivityTabFragment } as ActivityTabFragment
        // the fresh screen's first tap, without the click helper's wait
        tab().binding.bubbleView1.performClick()
        // the screen is recreated while the claim is on its way
        main.recreate()
        idle()
        // After recreation, a tap on the new view's bubble still leads to the gold dialog.
        click(tab().binding.bubbleView1)
        waitFor("gold dialog") { latestDialog() is ThrowMoneySuccessDialog }
    }

    @Test
    fun entriesOpenSignInPovertyRedAndTurntable() {
        val main = enterMain().get()
        val tab = main.supportFragmentManager.fragments.single { it is ActivityTabFragment } as ActivityTabFragment
        click(tab.binding.ivSignInBoard)
        // The sign-in dialog is recognised by its title text.
        waitUntil("sign-in") { texts(latestDialog()!!).contains(main.getString(com.garvarel.common.R.string.sign_in_title)) }
        click(tab.binding.ivPovertyBoard)
        waitUntil("poverty red") { latestDialog() is PovertySuperRedDialog }
        click(tab.binding.ivTurntableBoard)
        startedFrom(main, TurntableActivity::class.java)
    }
}
