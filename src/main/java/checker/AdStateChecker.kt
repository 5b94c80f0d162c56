package checker

import com.garvarel.adx.core.AdxCore

/**
 * 广告SDK状态判断
 */
object AdStateChecker {

    /**
     * 初始化完成且不在审核中，才能播放广告
     */
    fun isReady(state: Int): Boolean = state == AdxCore.STATE_READY
}
