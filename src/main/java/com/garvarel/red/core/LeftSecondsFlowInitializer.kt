/*
 * Builds the remaining-seconds state flow, starting from the current leftSeconds value.
 */
package com.garvarel.red.core

import kotlinx.coroutines.flow.MutableStateFlow

internal object LeftSecondsFlowInitializer : (() -> MutableStateFlow<Int>) {
    override fun invoke(): MutableStateFlow<Int> = MutableStateFlow(SuperRedSdk.leftSeconds())
}
