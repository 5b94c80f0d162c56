/*
 * RetryCounter counts attempts from 1, and increment moves to the next attempt. isExhausted turns
 * true once attempt reaches times; with times 3 it is false on attempts 1 and 2 and true on
 * attempt 3.
 */
package com.misano.lib.retry

/**
 * 重试作用域，供重试块、间隔与判断回调读取当前次数
 */
interface RetryScope {
    /**
     * 总执行次数上限
     */
    val times: Int

    /**
     * 当前是第几次执行，从1开始
     */
    val attempt: Int
}

/**
 * 重试计数器
 */
class RetryCounter(override val times: Int) : RetryScope {
    override var attempt: Int = 1
        private set

    /**
     * 已执行到最后一次
     */
    fun isExhausted(): Boolean = attempt >= times

    fun increment() {
        attempt++
    }
}

/**
 * 重试次数用尽，[cause] 为最后一次的异常
 */
class RetryException(cause: Throwable) : Exception("Retry exhausted: ${cause.message}", cause)
