/*
 * Wraps a plain callback so it can be passed wherever a FlowCollector is expected, calling it once
 * per emitted value.
 */
package com.misano.lib.flow

import kotlinx.coroutines.flow.FlowCollector

class BlockCollector<T>(private val block: (T) -> Unit) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        block.invoke(value)
    }
}
