/*
 * Drives the environment-switch page and the web page through Robolectric and checks what each
 * leaves behind. The environment test replaces the JVM security manager, so the page's process
 * exit is recorded and thrown as an exception instead of ending the run. Its finally block
 * restores the manager and the stored flag, so later tests see the release setup. The web test
 * opens the page once with a URL and once with a rich-text title and content.
 */
package com.garvarel.common.activity

import android.content.Intent
import com.garvarel.basic.util.DataStoreUtil
import com.garvarel.common.constant.AppConstant
import com.garvarel.common.dialog.CommonTipDialog
import com.garvarel.common.util.AppRouter
import com.valrilix.hqwnx.AppFlowTestBase
import com.valrilix.hqwnx.util.ProtocolStatus
import java.security.Permission
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class EnvironmentAndWebTest : AppFlowTestBase() {

    /**
     * Each test starts from the state firstInstall sets up in the base class.
     */
    @Before
    fun fresh() = firstInstall()

    @Test
    fun environmentConfirmStoresChoiceClearsDataAndClosesResetRestoresRelease() {
        val exits = mutableListOf<Int>()
        System.setSecurityManager(object : SecurityManager() {
            // Allowing every other permission lets the finally block remove this manager again.
            override fun checkPermission(perm: Permission) {}
            // Throwing keeps System.exit from ending the test JVM, and the recorded status is what
            // the waits below poll for.
            override fun checkExit(status: Int) { exits += status; throw SecurityException("exit $status") }
        })
        try {
            ProtocolStatus.setAgreed(true)
            val page = launch(ChangeProductEnvironmentActivity::class.java)
            assertTrue(page.binding.tvHttpRelease.isSelected)
            click(page.binding.tvHttpDebug)
            assertTrue(page.binding.tvHttpDebug.isSelected && !page.binding.tvHttpRelease.isSelected)
            click(page.binding.ivOperationConfirm)
            val ask = latestDialog() as CommonTipDialog
            assertTrue(texts(ask).any { "测试环境" in it })
            click(ask.binding.ivOperationConfirm)
            waitUntil("exit") { exits.isNotEmpty() }
            // Confirming the debug choice stores the non-production environment and also clears
            // the protocol agreement set above.
            assertFalse(AppConstant.isProductEnvironment() || ProtocolStatus.isAgreed())
            assertTrue(page.isFinishing)

            // A fresh page reads the stored choice, so debug is preselected; reset then asks again
            // and exits a second time.
            val again = launch(ChangeProductEnvironmentActivity::class.java)
            assertTrue(again.binding.tvHttpDebug.isSelected)
            click(again.binding.ivOperationReset)
            click((latestDialog() as CommonTipDialog).binding.ivOperationConfirm)
            waitUntil("second exit") { exits.size == 2 }
            assertTrue(AppConstant.isProductEnvironment())
        } finally {
            System.setSecurityManager(null)
            // Removes the stored choice so later tests start on the release environment.
            runBlocking { DataStoreUtil.removeData("KEY_ENVIRONMENT_FLAG") }
        }
    }

    @Test
    fun webPageLoadsUrlOrShowsRichTextTitleAndContent() {
        val app = RuntimeEnvironment.getApplication()
        AppRouter.openWebPage(app, "https://example.com/agreement.html")
        val web = started(WebActivity::class.java).get()
        assertEquals("https://example.com/agreement.html", shadowOf(web.binding.webView).lastLoadedUrl)

        // With no URL but with title and content extras, the title is shown as text and the
        // content goes to loadDataWithBaseURL.
        val rtf = Intent(app, WebActivity::class.java)
            .putExtra("KEY_WEB_RTF_TITLE", "提现规则").putExtra("KEY_WEB_RTF_CONTENT", "<p>每日最多提现3次</p>")
        val page = Robolectric.buildActivity(WebActivity::class.java, rtf).setup().get()
        assertTrue("提现规则" in texts(page))
        assertEquals("<p>每日最多提现3次</p>", shadowOf(page.binding.webView).lastLoadDataWithBaseURL.data)
    }
}
