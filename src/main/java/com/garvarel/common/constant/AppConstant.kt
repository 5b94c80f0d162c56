/*
 * Collects app-wide lookups: the environment flag from DataStore, the bottom tab order, the
 * channel and the foreground start time, each delegating to another helper.
 */
package com.garvarel.common.constant

import com.garvarel.basic.base.BaseApplication
import com.garvarel.basic.util.AppInfoProvider
import com.garvarel.basic.util.DataStoreUtil
import kotlinx.coroutines.runBlocking

object AppConstant {

    /**
     * 判断当前是否是生产环境
     */
    fun isProductEnvironment(): Boolean {
        // Blocks the calling thread until the DataStore read finishes. The default true means
        // production when no flag is stored.
        return runBlocking {
            DataStoreUtil.getValue("KEY_ENVIRONMENT_FLAG", true)
        }
    }

    /**
     * 首页底部导航的标签，按显示顺序
     */
    fun navigationTabs(): List<NavigationTabEnum> = listOf(
        NavigationTabEnum.ACTIVITY,
        NavigationTabEnum.GAME,
        NavigationTabEnum.WITHDRAW,
        NavigationTabEnum.MINE,
    )

    /**
     * 渠道
     */
    fun getChannel(): String = AppInfoProvider.getChannel()

    /**
     * 应用最近一次进入前台时的服务器时间，未记录时为0
     */
    fun foregroundStartTime(): Long = BaseApplication.foregroundStartTime
}
