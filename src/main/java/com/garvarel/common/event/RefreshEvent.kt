package com.garvarel.common.event

import com.garvarel.basic.base.BaseEvent

/**
 * 需要刷新的数据类型
 */
enum class RefreshTypeEnum {
    /** 每日任务 */
    DAILY_TASK,
}

/**
 * 刷新数据的事件，data 为需要刷新的数据类型
 */
class RefreshEvent(type: RefreshTypeEnum) : BaseEvent<RefreshTypeEnum>(type)
