/*
 * Runs Chain steps in registration order, publishing each step's status via statusFlow, then
 * clears it and calls back.
 */
package com.misano.chain

import androidx.fragment.app.FragmentActivity
import com.misano.lib.ktx.lazy.lazyList
import com.misano.lib.ktx.lazy.lazyStateFlow

/**
 * 按顺序执行Chain
 */
class ChainExecutor {
    private val chains by lazyList<Chain>()
    private val chainList: MutableList<Chain>
        get() = chains
    val statusFlow by lazyStateFlow("")

    fun addChain(chain: Chain): ChainExecutor {
        chainList.add(chain)
        return this
    }

    /**
     * 复制chains，执行时遍历副本
     */
    private fun copyChains() = chainList.toList()

    suspend fun execute(activity: FragmentActivity, callback: () -> Unit) {
        // Iterating a snapshot keeps addChain calls made mid-run out of this loop; a throwing run
        // skips the reset and the callback.
        copyChains().forEach {
            statusFlow.value = it.status
            it.run(activity)
        }
        statusFlow.value = ""
        callback.invoke()
    }
}
