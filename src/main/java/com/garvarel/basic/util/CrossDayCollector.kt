/*
 * Runs a suspend action inside the owner's lifecycleScope whenever the collected Long flow emits a
 * value below 1000, logging first in debug builds.
 */
package com.garvarel.basic.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.misano.library.utils.LogUtils
import config.DebugConfig
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import log.printLog

class CrossDayCollector(
    private val owner: LifecycleOwner,
    private val action: suspend () -> Unit
) : FlowCollector<Long> {

    override suspend fun emit(value: Long) {
        // Only values strictly below 1000 trigger the action: 999 launches it, while 1000 or more
        // is dropped.
        if (value < 1000L) {
            // The action runs in its own coroutine, so emit returns without waiting and successive
            // actions can overlap.
            owner.lifecycleScope.launch {
                val clazzName = owner.javaClass.simpleName
                if (DebugConfig.getInstance().isDebug) {
                    "updateConfigWhenCrossDay()>>>执行更新配置逻辑".printLog()
                    LogUtils.info(clazzName, "updateConfigWhenCrossDay()>>>执行更新配置逻辑")
                }
                action.invoke()
            }
        }
    }
}
