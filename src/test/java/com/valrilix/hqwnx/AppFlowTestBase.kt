package com.valrilix.hqwnx

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garvarel.basic.util.DataStoreUtil
import com.garvarel.basic.util.SharedPreferencesUtil
import com.garvarel.common.view.BottomNavigationView
import com.garvarel.common.dialog.LauncherProtocolDialog
import com.garvarel.common.interfaces.UserInfoManager
import com.misano.lib.ktx.widget.DebouncedClickListener
import com.valrilix.hqwnx.activity.LauncherActivity
import com.valrilix.hqwnx.activity.MainActivity
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** App tests that drive whole flows: a fresh server user, time passing, dialogs by type. */
abstract class AppFlowTestBase : AppTestBase() {

    /** Lets [ms] of main-looper time pass (coroutine delays, animations, countdowns). */
    fun pass(ms: Long = 200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        idle(1)
    }

    fun waitFor(what: String, done: () -> Boolean) {
        repeat(150) { if (done()) return; pass() }
        error("timed out waiting for $what")
    }

    fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    fun <T : View> Dialog.v(id: Int): T = findViewById<T>(id)!!

    /** A user's tap; the throttle counts wall-clock time, so a repeated tap clears it first. */
    fun click(view: View?) {
        idle(1)
        (shadowOf(view).onClickListener as? DebouncedClickListener)?.lastClickTime = 0
        view!!.performClick()
        idle()
    }

    fun <T : Dialog> shown(type: Class<T>): T? =
        ShadowDialog.getShownDialogs().lastOrNull { type.isInstance(it) && it.isShowing }?.let(type::cast)

    fun <T : Dialog> dialog(type: Class<T>): T {
        waitFor(type.simpleName) { shown(type) != null }
        return shown(type)!!
    }

    /** The dialog of [type] that [action] brings up. */
    fun <T : Dialog> after(type: Class<T>, action: () -> Unit): T {
        val old = ShadowDialog.getShownDialogs().toSet()
        action()
        waitFor(type.simpleName) { shown(type).let { it != null && it !in old } }
        return shown(type)!!
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Calls the backend stand-in directly (test set-up and checks), answering its JSON text. */
    fun server(path: String, form: String = ""): String {
        val c = URL(System.getProperty("app.server.url") + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(form.toByteArray()) }
        return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    fun serverInt(path: String, field: String): Int =
        Regex("\"$field\":(-?\\d+)").find(server(path))!!.groupValues[1].toInt()

    fun gold() = serverInt("user/info", "gold")

    /** A new server user past the newbie guide, and no stored app data. */
    fun resetUser(bindWeChat: Boolean = false) {
        server("user/register")
        server("user/cancellation")
        server("user/register")
        server("newbie/scratch")
        if (bindWeChat) server("user/bind-wechat", "code=test")
        runBlocking { DataStoreUtil.clearAll() }
    }

    /** A first install: the server's user cancelled, empty stores, no sticky events. */
    fun firstInstall() {
        server("user/register")
        server("user/cancellation")
        SharedPreferencesUtil.clear()
        runBlocking { DataStoreUtil.clearAll() }
        EventBus.getDefault().removeAllStickyEvents()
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

    /** Launcher, protocol asked and agreed, main screen. */
    fun enterMain(): ActivityController<MainActivity> {
        launch(LauncherActivity::class.java)
        click((latestDialog() as LauncherProtocolDialog).binding.ivOperationConfirm)
        return started(MainActivity::class.java)
    }

    /** Selects the main screen's bottom tab [index] (0 activity, 1 game, 2 withdraw, 3 mine). */
    fun tab(main: MainActivity, index: Int) {
        val nav = find(find(main.window.decorView, BottomNavigationView::class.java)!!, RecyclerView::class.java)!!
        click(nav.getChildAt(index))
    }

    /** Launcher, protocol agreed, main screen, user info loaded. */
    fun startMain(): MainActivity {
        val launcher = launch(LauncherActivity::class.java)
        // Agreed in an earlier test of this run, the protocol is not asked again.
        (latestDialog() as? LauncherProtocolDialog)?.findViewById<View>(com.garvarel.common.R.id.ivOperationConfirm)?.performClick()
        var next: Intent? = null
        waitFor("main screen") {
            next = shadowOf(launcher.application).nextStartedActivity?.takeIf { it.component?.className == MainActivity::class.java.name }
            next != null
        }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        waitFor("user info") { UserInfoManager.getInstance().getUserInfo().accountCode.isNotEmpty() }
        return main
    }
}
