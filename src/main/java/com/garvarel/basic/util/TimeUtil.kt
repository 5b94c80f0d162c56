/*
 * Countdown arithmetic: milliseconds left until the next midnight by server time, and splitting a
 * duration into hours, minutes and seconds.
 */
package com.garvarel.basic.util

import java.util.Calendar

/**
 * 时间工具
 */
object TimeUtil {

    /**
     * 距离下一天0点的毫秒数（按服务器时间）
     */
    fun getMillisToNextDay(): Long {
        val now = serverTimeMillis()
        val nextDay = Calendar.getInstance().apply {
            timeInMillis = now
            // Adding one day and then zeroing the time fields gives the next midnight in the
            // device's default time zone.
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return nextDay.timeInMillis - now
    }

    /**
     * 将毫秒数拆分为 (小时, 分钟, 秒)，例如 3_723_000 拆分为 (1, 2, 3)
     */
    fun splitMillis(millis: Long): Triple<Long, Long, Long> {
        val totalSeconds = millis / 1000
        // For example, 90_061_000 ms is 90061 s, giving (25, 1, 1), since hours are not wrapped at
        // 24.
        return Triple(totalSeconds / 3600, totalSeconds % 3600 / 60, totalSeconds % 60)
    }
}
