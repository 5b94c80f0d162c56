/*
 * Models a daily task returned by the server and derives everything a list row needs from its raw
 * type and status codes. That covers the type enum, the claim and completed flags, the progress
 * text, the icon and the button label. Type lookup scans a lazily built array of the enum's
 * entries for a matching type field.
 */
package com.garvarel.task.bean

import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import com.garvarel.basic.util.getString
import com.garvarel.task.R

/**
 * The array is built once, on the first lookup.
 */
private val typeValues by lazy { DailyTaskType.entries.toTypedArray() }

fun Int.ofValue(): DailyTaskType? = findByType(this)

/**
 * Returns null when no entry carries this code, for example an unknown server type.
 */
fun findByType(value: Int): DailyTaskType? = typeValues.firstOrNull { it.type == value }

/**
 * 每日任务，服务端返回
 *
 * [status]：0 未完成，1 可领取奖励，2 已完成
 */
data class DailyTaskVo(
    val taskType: Int = 0,
    val taskName: String = "",
    val taskDesc: String = "",
    val finishNum: Int = 0,
    val targetNum: Int = 0,
    val status: Int = 0,
) {
    /** 任务类型，未知类型为null */
    val taskTypeEnum: DailyTaskType?
        get() = taskType.ofValue()

    /** 可领取奖励 */
    val isAvailable: Boolean
        get() = status == 1

    /** 已完成（奖励已领取） */
    val isComplete: Boolean
        get() = status == 2

    /** 任务进度，例如 (1/3) */
    val taskProgress: String
        get() = "($finishNum/$targetNum)"

    @get:DrawableRes
    val taskIconResId: Int
        get() = when (taskTypeEnum) {
            DailyTaskType.SIGN_IN -> R.drawable.icon_task_sign_in
            DailyTaskType.VIDEO_AD -> R.drawable.icon_task_video_ad
            DailyTaskType.TURNTABLE -> R.drawable.icon_task_turntable
            DailyTaskType.DONATE -> R.drawable.icon_task_donate
            DailyTaskType.POVERTY -> R.drawable.icon_task_poverty
            // Unknown types get ResourcesCompat.ID_NULL (0), so no drawable is referenced.
            null -> ResourcesCompat.ID_NULL
        }

    /** 操作按钮文案：已完成、领取、去完成 */
    val taskStatusName: String
        get() = getString(
            when {
                isComplete -> R.string.task_status_complete
                isAvailable -> R.string.task_status_receive
                else -> R.string.task_status_todo
            }
        )
}
