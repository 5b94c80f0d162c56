/*
 * Exposes the mutable remaining-seconds flow as a read-only StateFlow view of it.
 */
package com.garvarel.red.core

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal object LeftSecondsFlowInit : (() -> StateFlow<Int>) {
    override fun invoke(): StateFlow<Int> = SuperRedSdk._leftSecondsFlow.asStateFlow()
}
