/*
 * Task type codes sent as taskType when claiming a daily task reward.
 */
package com.garvarel.task.bean

/**
 * 每日任务类型，[type] 为服务端的任务类型值
 */
enum class DailyTaskType(val type: Int) {
    SIGN_IN(1),
    VIDEO_AD(2),
    TURNTABLE(3),
    DONATE(4),
    POVERTY(5)
}
