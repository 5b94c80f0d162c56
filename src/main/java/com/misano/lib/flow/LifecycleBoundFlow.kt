/*
 * Collects a Flow in the owner's lifecycleScope and ties it to the owner's lifecycle: the
 * constructor registers it as an observer, collect starts a job and stores it, and onDestroy
 * unregisters and cancels that job.
 */
package com.misano.lib.flow

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class LifecycleBoundFlow<T>(val owner: LifecycleOwner, val flow: Flow<T>) : DefaultLifecycleObserver {
    val job: Job?
        get() = collectJob

    /**
     * PublishedApi internal so the inline collect can assign it from callers' code.
     */
    @PublishedApi
    internal var collectJob: Job? = null

    init {
        owner.lifecycle.addObserver(this)
    }

    fun cancel(){
        collectJob?.cancel()
        collectJob = null
    }

    inline fun collect(crossinline block: (T)->Unit){
        collectJob = owner.lifecycleScope.launch {
            flow.collect {
                block.invoke(it)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        cancel()
    }
}
