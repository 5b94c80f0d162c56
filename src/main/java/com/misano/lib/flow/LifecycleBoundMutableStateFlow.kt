/*
 * Ties the collection of a MutableStateFlow to a LifecycleOwner. The object registers itself as an
 * observer on the owner's lifecycle as soon as it is constructed. collect launches a coroutine in
 * the owner's lifecycleScope that delivers values to the callback only while the lifecycle is at
 * least minActiveState. When the owner is destroyed, the object unregisters itself and cancels
 * that coroutine, and value reads and writes the wrapped flow directly.
 */
package com.misano.lib.flow

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class LifecycleBoundMutableStateFlow<T>(
    val owner: LifecycleOwner,
    val minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    val flow: MutableStateFlow<T>
) : DefaultLifecycleObserver {

    /**
     * Holds the Job from the latest collect call, and is null before collect is called or after
     * cancel.
     */
    var collectJob: Job? = null

    init {
        owner.lifecycle.addObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        this.cancel()
    }

    /**
     * 自定义取消方法，与当前flow所有者的生命周期无关。
     * 如需释放资源，调用本方法来取消后台协程执行协程任务。
     *
     */
    fun cancel() {
        collectJob?.cancel()
        collectJob = null
    }

    fun collect(block: (T) -> Unit) {
        collectJob = owner.lifecycleScope.launch {
            // flowWithLifecycle stops collecting when the lifecycle drops below minActiveState and
            // restarts when it returns, and a StateFlow gives its current value to each new
            // collection, so block can receive the same value again after a restart.
            flow.flowWithLifecycle(owner.lifecycle, minActiveState).collect(BlockCollector(block))
        }
    }

    fun getJob(): Job? {
        return collectJob
    }

    @Suppress("UNCHECKED_CAST")
    var value: T
        get() = flow.value
        set(value) {
            flow.value = value
        }
}
