/*
 * Popup that shows a white 14sp hint on a rounded, semi-transparent black background and closes
 * itself after a delay. The TextView is built inside the constructor call, and its padding and
 * corner radius are converted from dp with the activity's density.
 */
package popup

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/**
 * 居中显示一段提示文字的浮层，到时自动消失
 */
class HintPopup(activity: Activity, hint: CharSequence) : PopupWindow(
    TextView(activity).apply {
        text = hint
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        val density = resources.displayMetrics.density
        /**
         * The padding is 16 by 10 dp, which is 48 by 30 px at density 3.
         */
        setPadding((16 * density).toInt(), (10 * density).toInt(), (16 * density).toInt(), (10 * density).toInt())
        background = GradientDrawable().apply {
            setColor(0xCC000000.toInt())
            cornerRadius = 8 * density
        }
    },
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
) {
    // Posting to the main looper runs the delayed dismiss on the UI thread.
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 在 [activity] 窗口中央偏移 [yOffset] 像素处显示，[duration] 毫秒后关闭
     */
    fun show(activity: Activity, yOffset: Int = 0, duration: Long = 3000L) {
        showAtLocation(activity.window.decorView, Gravity.CENTER, 0, yOffset)
        // The isShowing check skips dismiss when the popup has already been closed.
        handler.postDelayed({ if (isShowing) dismiss() }, duration)
    }
}
