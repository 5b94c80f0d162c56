/*
 * Reads the screen size in pixels from the application's display metrics on each call.
 */
package screen

import app.AppContext

/**
 * 屏幕尺寸（像素）
 */
object ScreenUtil {

    fun getScreenWidth(): Int = AppContext.get().resources.displayMetrics.widthPixels

    fun getScreenHeight(): Int = AppContext.get().resources.displayMetrics.heightPixels
}
