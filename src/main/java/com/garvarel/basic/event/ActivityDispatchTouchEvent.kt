package com.garvarel.basic.event

import com.garvarel.basic.base.BaseEvent

/**
 * Activity 分发触摸事件时发出的通知
 */
class ActivityDispatchTouchEvent : BaseEvent<Unit>()
