/*
 * Opens the debug test page through AppRouter. The first test checks that its three switches flip
 * and are stored, that its buttons bring up dialogs, and that it routes to the environment screen
 * and to a main tab. The second test runs account cancellation from the main screen back to the
 * launcher. Each test starts from firstInstall's state.
 */
package com.valrilix.hqwnx.activity

import com.garvarel.basic.constant.isAdSwitchEnabled
import com.garvarel.basic.constant.isNoOperationAdSwitchEnabled
import com.garvarel.basic.constant.isVerifySuperRedEnabled
import com.garvarel.basic.util.DataStoreUtil
import com.garvarel.common.activity.ChangeProductEnvironmentActivity
import com.garvarel.common.constant.NavigationTabEnum
import com.garvarel.common.dialog.BlessingWelfareDialog
import com.garvarel.common.dialog.LauncherProtocolDialog
import com.garvarel.common.dialog.LoadingDialog
import com.garvarel.common.dialog.ThrowMoneySuccessDialog
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.common.util.AppRouter
import com.valrilix.hqwnx.AppFlowTestBase
import com.valrilix.hqwnx.repository.UserRepository
import com.valrilix.hqwnx.util.ProtocolStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import kotlinx.coroutines.runBlocking

class AppTestPageTest : AppFlowTestBase() {

    @Before
    fun fresh() = firstInstall()

    @Test
    fun switchesFlipAndShowInfoDialogsEnvironmentAndTabRoute() {
        AppRouter.openTestPage()
        val page = started(AppTestActivity::class.java).get()
        val b = page.binding
        // Starting state: the ad switch and the no-operation ad switch are on, and super-red
        // verification is off.
        assertTrue(b.tvAdSwitch.isSelected && !b.tvVerifySuperRed.isSelected && b.tvNoOperationAdSwitch.isSelected)
        listOf(b.tvAdSwitch, b.tvVerifySuperRed, b.tvNoOperationAdSwitch).forEach(::click)
        // Polls so that the flipped states can appear after the clicks return.
        waitUntil("switches") { !b.tvAdSwitch.isSelected && b.tvVerifySuperRed.isSelected && !b.tvNoOperationAdSwitch.isSelected }
        // The stored flags read back match the flipped switches.
        assertEquals(listOf(false, true, false), runBlocking {
            listOf(isAdSwitchEnabled(), isVerifySuperRedEnabled(), isNoOperationAdSwitchEnabled())
        })
        runBlocking { DataStoreUtil.clearAll() }
        assertTrue(b.tvComplianceInfo.text.startsWith("当前渠道："))

        click(b.btnLoadingDialog)
        assertTrue(latestDialog() is LoadingDialog)
        click(b.btnThrowSuccess)
        // The throw-success button shows an amount of 10000.
        assertTrue("10000" in texts(latestDialog() as ThrowMoneySuccessDialog))
        click(b.btnBlessingWelfare)
        assertTrue(latestDialog() is BlessingWelfareDialog)
        click(b.tvChangeProductHttp)
        startedFrom(page, ChangeProductEnvironmentActivity::class.java)
        click(b.btnMainTabFirst)
        // The MainActivity intent started by this button carries NavigationTabEnum.MINE under
        // KEY_MAIN_TARGET_INDEX.
        val main = started(MainActivity::class.java).intent
        assertEquals(NavigationTabEnum.MINE, main.getSerializableExtra("KEY_MAIN_TARGET_INDEX"))
    }

    @Test
    fun accountCancellationClearsDataAndReturnsToLauncher() {
        enterMain()
        // Takes the account code before cancelling, so the server can be checked for it
        // afterwards.
        val code = UserInfoManager.getInstance().getUserInfo().accountCode
        AppRouter.openAccountLogout()
        val page = started(AccountCancellationActivity::class.java).get()
        click(page.binding.tvConfirmOperation)
        started(LauncherActivity::class.java)
        // A new registration's answer no longer contains the old code.
        assertFalse(server("user/register").contains(code))
        // After cancellation the cached user info is null, the protocol agreement is reset, and
        // the launcher asks for the protocol again.
        assertNull(UserRepository.info)
        assertFalse(ProtocolStatus.isAgreed())
        assertTrue(latestDialog() is LauncherProtocolDialog)
    }
}
