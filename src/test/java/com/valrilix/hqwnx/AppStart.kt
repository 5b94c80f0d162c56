package com.valrilix.hqwnx

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garvarel.common.view.BottomNavigationView
import com.valrilix.hqwnx.activity.LauncherActivity
import com.valrilix.hqwnx.activity.MainActivity
import org.junit.Test

/**
 * The start command (README): runs the app in Robolectric, its host, against the backend stand-in, from the
 * launcher through the protocol dialog to the main screen and each tab, printing what each screen shows.
 */
class AppStart : AppTestBase() {

    @Test
    fun start() {
        val launcher = launch(LauncherActivity::class.java)
        // Shown on the first run only.
        latestDialog()?.let { protocol ->
            show("protocol dialog", texts(protocol))
            protocol.findViewById<View>(com.garvarel.common.R.id.ivOperationConfirm)!!.performClick()
        }
        val main = startedFrom(launcher, MainActivity::class.java)
        show("main screen", texts(main))
        val tabs = find(find(main.window.decorView, BottomNavigationView::class.java)!!, RecyclerView::class.java)!!
        for (i in listOf(1, 2, 3, 0)) {
            tabs.getChildAt(i).performClick()
            idle()
            show("tab ${i + 1}", texts(main))
        }
    }

    private fun show(title: String, texts: List<String>) {
        println("== $title ==")
        texts.distinct().forEach { println("  $it") }
    }
}
