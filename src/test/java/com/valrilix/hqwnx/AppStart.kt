package com.valrilix.hqwnx

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.recyclerview.widget.RecyclerView
import com.garvarel.common.view.BottomNavigationView
import com.valrilix.hqwnx.activity.LauncherActivity
import com.valrilix.hqwnx.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.server.StubServer

/**
 * The start command (README): runs the app in Robolectric, its host, against the backend stand-in, from the
 * launcher through the protocol dialog to the main screen and each tab, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        println("server: " + StubServer.start())
        // The host's part: Android runs the manifest's startup provider before any activity.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idle()
        val protocol = ShadowDialog.getLatestDialog()
        show("protocol dialog", protocol.window!!.decorView)
        protocol.findViewById<View>(com.garvarel.common.R.id.ivOperationConfirm)!!.performClick()
        val main = waitFor(launcher, MainActivity::class.java)
        show("main screen", main.window.decorView)
        val tabs = find(find(main.window.decorView, BottomNavigationView::class.java)!!, RecyclerView::class.java)!!
        for (i in listOf(1, 2, 3, 0)) {
            tabs.getChildAt(i).performClick()
            idle()
            show("tab ${i + 1}", main.window.decorView)
        }
    }

    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }

    /** Waits (up to 10 s) until [from] starts an activity of [type], then builds and shows it. */
    private fun <T : Activity> waitFor(from: Activity, type: Class<T>): T {
        repeat(100) {
            idle()
            val next = shadowOf(from.application).nextStartedActivity
            if (next?.component?.className == type.name) {
                return Robolectric.buildActivity(type, next).setup().get().also { idle() }
            }
        }
        error("${type.simpleName} was not started")
    }

    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    private fun show(title: String, root: View) {
        println("== $title ==")
        texts(root).distinct().forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
