package com.garvarel.basic.event

import com.garvarel.basic.base.BaseEvent

/**
 * Activity 分发按键事件时发出的通知
 */
class ActivityDispatchKeyEvent : BaseEvent<Unit>()
