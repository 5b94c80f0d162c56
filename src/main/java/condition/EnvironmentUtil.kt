package condition

import android.view.View
import ext.choose

/**
 * 按正式/测试环境取值
 */
object EnvironmentUtil {
    /**
     * 正式环境取 [release]，否则取 [debug]
     */
    fun <T> pick(isRelease: Boolean, release: T, debug: T): T = choose(isRelease, release, debug)

    /**
     * 正式环境对应的 View
     */
    fun selectedView(isRelease: Boolean, releaseView: View, debugView: View): View =
        pick(isRelease, releaseView, debugView)
}
