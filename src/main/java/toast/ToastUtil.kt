/*
 * Shows toasts from any thread with the application context. Calls on the main thread show at once
 * and others are posted to a main-looper Handler; null or empty text is dropped.
 */
package toast

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.AppContext

/**
 * Toast 工具，任意线程可调用，在主线程显示；空文本不显示
 */
object ToastUtil {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun show(msg: CharSequence?) = showToast(msg)

    fun showToast(msg: CharSequence?) = makeToast(msg, Toast.LENGTH_SHORT)

    /**
     * 错误提示，显示时间较长
     */
    fun showError(msg: CharSequence?) = makeToast(msg, Toast.LENGTH_LONG)

    private fun makeToast(msg: CharSequence?, duration: Int) {
        if (msg.isNullOrEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppContext.get(), msg, duration).show()
        } else {
            // Toast.makeText needs a thread with a Looper, so a call from a background thread is
            // posted to the main thread instead of run directly.
            mainHandler.post { Toast.makeText(AppContext.get(), msg, duration).show() }
        }
    }
}

/**
 * 显示本文本
 */
@JvmName("showToastText")
fun CharSequence?.showToast() = ToastUtil.showToast(this)

/**
 * 显示 [msg]
 */
fun showToast(msg: CharSequence?) = ToastUtil.showToast(msg)
