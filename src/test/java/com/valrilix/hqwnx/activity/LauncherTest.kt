package com.valrilix.hqwnx.activity

import android.app.Activity
import android.os.Looper
import android.os.Process
import android.view.View
import com.garvarel.basic.util.DataStoreUtil
import com.garvarel.basic.util.SharedPreferencesUtil
import com.garvarel.common.R as CR
import com.garvarel.common.dialog.CommonTipDialog
import com.garvarel.common.dialog.LauncherProtocolDialog
import com.garvarel.common.interfaces.UserInfoManager
import com.valrilix.hqwnx.AppTestBase
import com.valrilix.hqwnx.util.ProtocolStatus
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

/** App tests from a first install: a new server user, empty stores, no sticky events. */
abstract class FreshUserBase : AppTestBase() {

    @Before
    fun freshUser() {
        server("user/register")
        server("user/cancellation")
        SharedPreferencesUtil.clear()
        runBlocking { DataStoreUtil.clearAll() }
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents()
    }

    fun server(path: String) = URL(System.getProperty("app.server.url") + path).readText()

    fun serverInt(field: String, path: String = "user/info") =
        Regex("\"$field\":(-?\\d+)").find(server(path))!!.groupValues[1].toInt()

    /** Advances the main looper clock (coroutine delays, animations) and runs what is due. */
    fun pass(millis: Long) {
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 250)))
            left -= 250
        }
        idle(2)
    }

    private val clicked = mutableMapOf<View, Long>()

    /** Clicks as a user does: throttled listeners take one click a second. */
    fun click(view: View) {
        clicked[view]?.let { Thread.sleep(maxOf(0, it + 1100 - System.currentTimeMillis())) }
        clicked[view] = System.currentTimeMillis()
        view.performClick()
        idle()
    }

    /** Idles with the clock running until [done] holds. */
    fun waitClock(what: String, done: () -> Boolean) {
        repeat(150) { if (done()) return; pass(200) }
        error("timed out waiting for $what")
    }

    /** The activity of [type] the app last started (routes start from the application). */
    fun <T : Activity> started(type: Class<T>): ActivityController<T> {
        var next: Intent? = null
        waitUntil(type.simpleName) {
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?.takeIf { it.component?.className == type.name }
            next != null
        }
        return Robolectric.buildActivity(type, next).setup().also { idle() }
    }

    fun enterMain(): ActivityController<MainActivity> {
        launch(LauncherActivity::class.java)
        click((latestDialog() as LauncherProtocolDialog).binding.ivOperationConfirm)
        return started(MainActivity::class.java)
    }
}

class LauncherTest : FreshUserBase() {

    @Test
    fun firstRunAsksProtocolThenAgreeRegistersAndOpensMain() {
        val launcher = launch(LauncherActivity::class.java)
        val protocol = latestDialog() as LauncherProtocolDialog
        click(protocol.binding.ivOperationCancel)
        val ask = latestDialog() as CommonTipDialog
        assertTrue(launcher.getString(CR.string.launcher_protocol_warning_content) in texts(ask))
        click(ask.binding.ivOperationCancel)
        assertTrue(protocol.isShowing)

        click(protocol.binding.ivOperationConfirm)
        startedFrom(launcher, MainActivity::class.java)
        assertTrue(launcher.isFinishing && ProtocolStatus.isAgreed())
        val code = UserInfoManager.getInstance().getUserInfo().accountCode
        assertTrue(code.isNotEmpty() && server("user/info").contains(code))

        ShadowDialog.reset()
        val later = launch(LauncherActivity::class.java)
        startedFrom(later, MainActivity::class.java)
        assertFalse(latestDialog() is LauncherProtocolDialog)
    }

    @Test
    fun exitFromProtocolEndsApp() {
        val launcher = launch(LauncherActivity::class.java)
        click((latestDialog() as LauncherProtocolDialog).binding.ivOperationCancel)
        click((latestDialog() as CommonTipDialog).binding.ivOperationConfirm)
        assertTrue(launcher.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertEquals(401, serverInt("code"))
    }
}
