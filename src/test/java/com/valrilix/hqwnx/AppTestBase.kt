package com.valrilix.hqwnx

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.valrilix.hqwnx.activity.LauncherActivity
import com.valrilix.hqwnx.activity.MainActivity
import com.misano.library.utils.AppLifecycleTracker
import com.valrilix.ttatc.util.NoOperationRewardVideoUtil
import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import stub.server.StubServer

/**
 * The host's part for every app test: the backend stand-in, then what Android does at process start
 * (the manifest's startup provider runs AppStartUp), then helpers to drive and read screens.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    @Before
    fun startApp() {
        StubServer.start()
        // A device decodes the raw files itself; Robolectric's media player needs to be told of a playable medium.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        // Each test is a new process start: forget the previous test's AppInitializer (a static singleton).
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        // An earlier test's main screen is never paused, so its no-operation watch would stay registered.
        EventBus.getDefault().let { if (it.isRegistered(NoOperationRewardVideoUtil)) it.unregister(NoOperationRewardVideoUtil) }
    }

    /** Runs the main looper and gives background (network) work a moment, [times] rounds. */
    fun idle(times: Int = 5) = repeat(times) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    /** Idles until [done] holds, up to 10 s. */
    fun waitUntil(what: String = "condition", done: () -> Boolean) {
        repeat(200) { if (done()) return; idle(1) }
        error("timed out waiting for $what")
    }

    fun <T : Activity> launch(type: Class<T>): T = Robolectric.buildActivity(type).setup().get().also { idle() }

    /** Waits until [from] starts an activity of [type], then builds and returns it. */
    fun <T : Activity> startedFrom(from: Activity, type: Class<T>): T {
        var next: android.content.Intent? = null
        waitUntil(type.simpleName) {
            next = shadowOf(from.application).nextStartedActivity?.takeIf { it.component?.className == type.name }
            next != null
        }
        return Robolectric.buildActivity(type, next).setup().get().also { idle() }
    }

    /** Sets the app tracker's counters ([fields]: name to value); Robolectric never stops earlier screens. */
    fun setTracker(vararg fields: Pair<String, Any>) = fields.forEach { (name, value) ->
        AppLifecycleTracker::class.java.getDeclaredField(name).apply { isAccessible = true }.set(AppLifecycleTracker.getInstance(), value)
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }

    /** The texts a user sees under [view]. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
    fun texts(dialog: Dialog) = texts(dialog.window!!.decorView)

    /** Makes WeChat look installed: a package with the signature the WeChat SDK checks. */
    fun installWeChat(context: Context) {
        val sig = Regex("308202eb[0-9a-f]+").find(javaClass.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")!!
            .readBytes().toString(Charsets.ISO_8859_1))!!.value
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; signatures = arrayOf(Signature(sig))
            applicationInfo = ApplicationInfo().also { it.packageName = packageName }
        })
    }

    /** Launcher (agreeing if asked) until it finishes, then the main screen. */
    fun openMain(): MainActivity {
        val launcher = launch(LauncherActivity::class.java)
        latestDialog()?.findViewById<View>(com.garvarel.common.R.id.ivOperationConfirm)?.performClick()
        waitUntil("launcher done") { launcher.isFinishing }
        shadowOf(launcher.application).clearNextStartedActivities()
        return launch(MainActivity::class.java)
    }
}
