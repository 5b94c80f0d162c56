package util

import android.view.View

/**
 * View 之间的位置差（像素）
 */
object ViewPositionUtils {
    /**
     * 从 [view] 中心到 [target] 中心的水平距离，向右为正
     */
    fun offsetX(view: View, target: View): Int = centerOnScreen(target)[0] - centerOnScreen(view)[0]

    /**
     * 从 [view] 中心到 [target] 中心的竖直距离，向下为正
     */
    fun offsetY(view: View, target: View): Int = centerOnScreen(target)[1] - centerOnScreen(view)[1]

    private fun centerOnScreen(view: View): IntArray {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return intArrayOf(location[0] + view.width / 2, location[1] + view.height / 2)
    }
}
