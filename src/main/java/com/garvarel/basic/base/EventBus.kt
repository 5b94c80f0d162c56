package com.garvarel.basic.base

/**
 * 应用内的事件总线，基于 greenrobot EventBus。
 */
object EventBus {

    /**
     * 获取默认的 greenrobot EventBus 实例，用于注册与反注册订阅者
     */
    fun getDefault(): org.greenrobot.eventbus.EventBus = org.greenrobot.eventbus.EventBus.getDefault()

    /**
     * 发送粘性事件，订阅者（sticky = true）在事件发出后注册也能收到最近的一次同类事件
     */
    fun post(event: BaseEvent<*>) {
        getDefault().postSticky(event)
    }
}
