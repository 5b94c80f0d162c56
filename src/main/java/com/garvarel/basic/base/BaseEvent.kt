package com.garvarel.basic.base

/**
 * 事件总线的事件基类，所有通过 [EventBus] 发送的事件都继承自这个类。
 *
 * @param T 事件携带的数据类型
 * @property data 事件携带的数据，可为空
 */
open class BaseEvent<T>(val data: T? = null)
