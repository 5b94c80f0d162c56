/*
 * Ignores the emitted value and recomputes the remaining seconds from SuperRedSdk on each
 * emission.
 */
package com.garvarel.red.core

import kotlinx.coroutines.flow.FlowCollector

/**
 * 每次收到数据时刷新剩余秒数
 */
internal class LeftSecondsEmitter : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        SuperRedSdk._leftSecondsFlow.value = SuperRedSdk.leftSeconds()
    }
}
