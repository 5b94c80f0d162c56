/*
 * Suspends while it collects the ticker and refreshes the remaining seconds on every tick.
 */
package com.garvarel.red.core

import kotlinx.coroutines.flow.Flow

internal suspend fun leftSecondsCollectJob(ticker: Flow<Int>) {
    ticker.collect(LeftSecondsEmitter())
}
