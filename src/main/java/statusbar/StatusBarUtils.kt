/*
 * Status bar helpers for an activity's window. One makes the bar transparent and lays content out
 * beneath it, and the other picks dark or light bar icons and text.
 */
package statusbar

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.view.WindowInsetsControllerCompat

/**
 * 状态栏设置
 */
object StatusBarUtils {

    /**
     * 透明状态栏，内容延伸到状态栏下方（导航栏不变）
     */
    @Suppress("DEPRECATION")
    fun setTransparent(activity: Activity) {
        val window = activity.window
        // The flags are OR-ed into the existing value, so system UI flags that are already set are
        // kept.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * 状态栏文字颜色：[dark] 为 true 时深色，否则浅色
     */
    fun setTextDark(activity: Activity, dark: Boolean) {
        val window = activity.window
        // true gives dark icons and text for light backgrounds.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = dark
    }
}
