/*
 * Runs the share dialog from the main screen through three paths: saving the invite picture,
 * sharing it to WeChat and QQ, and a failed background download. The test first waits for the
 * global config to supply a background URL, because the picture merges that background with the
 * invite link. It later replaces that URL through GlobalConfigManager to force the failure path.
 */
package com.garvarel.common.dialog

import android.content.Intent
import android.view.View
import appconfig.GlobalConfigManager
import com.garvarel.common.R
import com.garvarel.common.bean.GlobalConfigDto
import com.garvarel.common.interfaces.UserInfoManager
import com.misano.lib.ktx.text.toHashName
import com.valrilix.hqwnx.AppTestBase
import config.ShareConfig
import java.io.File
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Native graphics mode draws real bitmaps, so the merged picture written to disk has content.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CommonShareDialogTest : AppTestBase() {

    @Test
    fun savesInviteQrPictureThenSharesItToWeChatAndQQ() {
        val main = openMain()
        // Saving needs the background URL from the global config, which loads after the main
        // screen opens.
        waitUntil("global config") { ShareConfig.getInviteBackgroundUrl().isNotEmpty() }
        CommonShareDialog(main).apply { show(); findViewById<View>(R.id.tvMethodSavePicture)!!.performClick() }
        val saved = main.getString(R.string.share_save_successfully)
        waitUntil("saved") { ShadowToast.getTextOfLatestToast() == saved }
        // single() needs exactly one file, so the Pictures folder must hold nothing else before
        // this save.
        assertTrue(main.getExternalFilesDir("Pictures")!!.listFiles()!!.single().name.startsWith("IMG_"))
        // the merged picture is cached under the background URL plus the invite link with the user's code
        val code = UserInfoManager.getInstance().getUserInfo().exclusiveInviteCode
        val invite = "${main.getString(R.string.invite_h5_url)}?inviteUserId=$code"
        val cached = File(main.cacheDir, (ShareConfig.getInviteBackgroundUrl() + invite).toHashName() + ".jpg")
        assertTrue(code.isNotEmpty() && cached.length() > 0)

        // WeChat is installed first so the dialog has an app to start for this share.
        installWeChat(main.application)
        CommonShareDialog(main).apply { show(); findViewById<View>(R.id.tvMethodWeChat)!!.performClick() }
        var sent: Intent? = null
        // The WeChat intent is read from the application and the QQ one below from the activity,
        // each polled until something was started.
        waitUntil("WeChat share") { sent = shadowOf(main.application).nextStartedActivity; sent != null }
        assertEquals("com.tencent.mm", sent!!.component!!.packageName)
        assertEquals(2, sent!!.getIntExtra("_wxapi_command_type", 0))
        assertTrue(sent!!.getByteArrayExtra("_wximageobject_imageData")!!.isNotEmpty())

        val qq = CommonShareDialog(main).apply { show(); findViewById<View>(R.id.tvMethodQQ)!!.performClick() }
        waitUntil("QQ share") { sent = shadowOf(main).nextStartedActivity; sent != null }
        assertEquals(listOf(Intent.ACTION_SEND, "com.tencent.mobileqq"), listOf(sent!!.action, sent!!.`package`))
        // Choosing QQ also closes the dialog.
        assertFalse(qq.isShowing)

        // a background that cannot be fetched: the loading dialog closes with a toast
        val closed = ServerSocket(0).use { it.localPort }
        // The port came from a socket that is already closed, so nothing listens there and the
        // download fails.
        GlobalConfigManager.get().update(listOf(GlobalConfigDto(ShareConfig.KEY_INVITE_BACKGROUND_URL, "http://localhost:$closed/bg.png")))
        CommonShareDialog(main).apply { show(); findViewById<View>(R.id.tvMethodSavePicture)!!.performClick() }
        // latestDialog here is the loading dialog the save opens, kept to check that it closes
        // after the failure toast.
        val loading = latestDialog()!!
        waitUntil("load failed") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.share_load_failed) }
        waitUntil("loading closed") { !loading.isShowing }
    }
}
