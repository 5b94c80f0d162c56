package com.garvarel.common.constant

/**
 * 首页底部导航的标签
 */
enum class NavigationTabEnum {
    /** 活动 */
    ACTIVITY,

    /** 游戏 */
    GAME,

    /** 提现 */
    WITHDRAW,

    /** 我的 */
    MINE,
}
