package com.garvarel.common.dialog

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import appconfig.GlobalConfigManager
import com.garvarel.common.R
import com.garvarel.common.bean.GlobalConfigDto
import com.garvarel.common.interfaces.UserInfoManager
import com.misano.lib.ktx.text.toHashName
import com.sun.net.httpserver.HttpServer
import com.valrilix.hqwnx.AppTestBase
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CommonShareDialogTest : AppTestBase() {

    @Test
    fun savesInviteQrPictureThenSharesItToWeChat() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(375, 667, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val pics = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { o -> o.write(png) } }
            start()
        }
        try {
            val main = openMain()
            val bgUrl = "http://127.0.0.1:${pics.address.port}/bg.png"
            GlobalConfigManager.get().update(listOf(GlobalConfigDto("invite_background_url", bgUrl)))
            CommonShareDialog(main).apply { show(); findViewById<View>(R.id.tvMethodSavePicture)!!.performClick() }
            val saved = main.getString(R.string.share_save_successfully)
            waitUntil("saved") { ShadowToast.getTextOfLatestToast() == saved }
            assertTrue(main.getExternalFilesDir("Pictures")!!.listFiles()!!.single().name.startsWith("IMG_"))
            // the merged picture is cached under the background URL plus the invite link with the user's code
            val code = UserInfoManager.getInstance().getUserInfo().exclusiveInviteCode
            val invite = "${main.getString(R.string.invite_h5_url)}?inviteUserId=$code"
            assertTrue(code.isNotEmpty() && File(main.cacheDir, (bgUrl + invite).toHashName() + ".jpg").length() > 0)

            installWeChat(main.application)
            CommonShareDialog(main).apply { show(); findViewById<View>(R.id.tvMethodWeChat)!!.performClick() }
            var sent: Intent? = null
            waitUntil("WeChat share") { sent = shadowOf(main.application).nextStartedActivity; sent != null }
            assertEquals("com.tencent.mm", sent!!.component!!.packageName)
            assertEquals(2, sent!!.getIntExtra("_wxapi_command_type", 0))
            assertTrue(sent!!.getByteArrayExtra("_wximageobject_imageData")!!.isNotEmpty())
        } finally {
            pics.stop(0)
        }
    }
}
