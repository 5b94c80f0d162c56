/*
 * Tests WeChat binding through the auth-login flow. After a confirm dialog the app sends an auth
 * request to the WeChat package, and answerFromWeChat plays WeChat's reply back into
 * WXEntryActivity. An OK answer must make launchWeChatAuthLogin return true, close the dialog and
 * show the user as bound on the next fetch. Without WeChat installed, a toast appears and no
 * activity starts. A cancelled answer leaves the call pending and the dialog open.
 */
package com.valrilix.hqwnx.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.garvarel.common.R
import com.garvarel.common.interfaces.RewardCheckServiceHolder
import com.garvarel.common.interfaces.UserInfoManager
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.valrilix.hqwnx.AppTestBase
import com.valrilix.hqwnx.activity.MainActivity
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class WeChatBindTest : AppTestBase() {

    @Test
    fun confirmAuthorizeThenBindOnServer() {
        val main = openMain()
        installWeChat(main)
        var bound: Boolean? = null
        main.lifecycleScope.launch { bound = RewardCheckServiceHolder.getInstance().launchWeChatAuthLogin(main) }
        idle()
        val confirm = latestDialog()!!
        confirm.findViewById<View>(R.id.ivOperationConfirm)!!.performClick()
        val req = shadowOf(main.application).nextStartedActivity
        assertEquals("com.tencent.mm", req.component!!.packageName)
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"))
        answerFromWeChat(main, BaseResp.ErrCode.ERR_OK)
        waitUntil("bind") { bound != null }
        assertEquals(true, bound)
        assertFalse(confirm.isShowing)
        // The bind is checked against the server by fetching user info again until wxBindFlag
        // reads 1.
        main.lifecycleScope.launch { UserInfoManager.getInstance().requestUserInfo() }
        waitUntil("user info") { UserInfoManager.getInstance().getUserInfo().wxBindFlag == 1 }
    }

    @Test
    fun noWeChatOrCancelledAnswerLeavesBindPending() {
        val main = openMain()
        var bound: Boolean? = null
        // auth launches the login coroutine and idles, so its confirm dialog is showing before the
        // test taps it; bound stays null until the call returns.
        val auth = { main.lifecycleScope.launch { bound = RewardCheckServiceHolder.getInstance().launchWeChatAuthLogin(main) }; idle() }
        auth()
        latestDialog()!!.findViewById<View>(R.id.ivOperationConfirm)!!.performClick()
        idle()
        assertEquals(main.getString(R.string.wechat_not_installed), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main.application).nextStartedActivity)
        // An empty intent sent to WXEntryActivity still makes it finish at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get().isFinishing)

        installWeChat(main)
        auth()
        latestDialog()!!.findViewById<View>(R.id.ivOperationConfirm)!!.performClick()
        assertNotNull(shadowOf(main.application).nextStartedActivity)
        answerFromWeChat(main, BaseResp.ErrCode.ERR_USER_CANCEL)
        // After a cancel the suspend call has not returned, so bound is still null and the confirm
        // dialog is still showing.
        assertNull(bound)
        assertTrue(latestDialog()!!.isShowing)
    }

    /** WeChat's reply, sent to the app's WXEntryActivity the way the WeChat SDK sends it. */
    private fun answerFromWeChat(main: MainActivity, err: Int) {
        // The reply carries a fixed auth code and the given errCode, packed with the token key
        // into a bundle addressed to this app's WXEntryActivity.
        val resp = SendAuth.Resp().apply { code = "wx-auth-code"; errCode = err }
        MMessageActV2.send(main, MMessageActV2.Args().apply {
            targetPkgName = main.packageName; targetClassName = WXEntryActivity::class.java.name
            bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        // Robolectric records started activities without creating them, so the intent the send
        // started is read from the shadow application and WXEntryActivity is built from it here;
        // it must finish after handling the reply.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(main.application).nextStartedActivity).setup().get()
        assertTrue(entry.isFinishing)
        idle()
    }
}
