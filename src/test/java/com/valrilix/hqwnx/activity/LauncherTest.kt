/*
 * Covers the launcher's protocol dialog from a first install. Declining opens a warning that can
 * return to the dialog or end the app. Agreeing registers a server user and opens the main screen,
 * and a later launch skips the dialog.
 */
package com.valrilix.hqwnx.activity

import android.os.Process
import com.garvarel.common.R as CR
import com.garvarel.common.dialog.CommonTipDialog
import com.garvarel.common.dialog.LauncherProtocolDialog
import com.garvarel.common.interfaces.UserInfoManager
import com.valrilix.hqwnx.AppFlowTestBase
import com.valrilix.hqwnx.util.ProtocolStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

class LauncherTest : AppFlowTestBase() {

    @Before
    fun fresh() = firstInstall()

    @Test
    fun firstRunAsksProtocolThenAgreeRegistersAndOpensMain() {
        val launcher = launch(LauncherActivity::class.java)
        val protocol = latestDialog() as LauncherProtocolDialog
        // Cancel does not exit at once: it opens a tip with the warning text, and that tip's
        // cancel leaves the protocol dialog showing.
        click(protocol.binding.ivOperationCancel)
        val ask = latestDialog() as CommonTipDialog
        assertTrue(launcher.getString(CR.string.launcher_protocol_warning_content) in texts(ask))
        click(ask.binding.ivOperationCancel)
        assertTrue(protocol.isShowing)

        click(protocol.binding.ivOperationConfirm)
        startedFrom(launcher, MainActivity::class.java)
        assertTrue(launcher.isFinishing && ProtocolStatus.isAgreed())
        val code = UserInfoManager.getInstance().getUserInfo().accountCode
        // The account code is non-empty and is known to the server.
        assertTrue(code.isNotEmpty() && server("user/info").contains(code))

        // Clears the recorded dialogs so that latestDialog reflects only the second launch.
        ShadowDialog.reset()
        val later = launch(LauncherActivity::class.java)
        startedFrom(later, MainActivity::class.java)
        assertFalse(latestDialog() is LauncherProtocolDialog)
    }

    @Test
    fun exitFromProtocolEndsApp() {
        val launcher = launch(LauncherActivity::class.java)
        click((latestDialog() as LauncherProtocolDialog).binding.ivOperationCancel)
        // Confirming the warning finishes the launcher and kills the process.
        click((latestDialog() as CommonTipDialog).binding.ivOperationConfirm)
        assertTrue(launcher.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        // The server answers user/info with code 401 after the refusal.
        assertEquals(401, serverInt("user/info", "code"))
    }
}
