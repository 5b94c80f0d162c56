package com.misano.chain

import androidx.fragment.app.FragmentActivity

/**
 * [ConditionChecker] 中的一个条件
 */
interface Condition<T> {
    /**
     * 条件是否满足
     */
    suspend fun checkCondition(activity: FragmentActivity, data: T): Boolean

    /**
     * 不满足时的补救，返回 true 表示可以继续；默认不补救
     */
    suspend fun executeToContinueIfFailed(activity: FragmentActivity, data: T): Boolean = false

    /**
     * 不满足且未补救成功时执行，之后流程终止
     */
    fun executeIfFailed(activity: FragmentActivity, data: T)
}
