package com.misano.chain

import androidx.fragment.app.FragmentActivity

/**
 * [ChainExecutor] 按顺序执行的一环
 */
interface Chain {
    /**
     * 执行本环，挂起直到完成
     */
    suspend fun run(activity: FragmentActivity)

    fun name(): String

    /**
     * 执行前发布到 [ChainExecutor.statusFlow] 的状态，默认为 [name]
     */
    val status: String
        get() = name()
}
