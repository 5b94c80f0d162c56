package com.garvarel.basic.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

fun LifecycleOwner.updateConfigWhenCrossDay(flow: Flow<Long>, action: suspend () -> Unit): Job {
    // Collection runs in the owner's lifecycleScope and ends when that scope or the returned job is
    // cancelled.
    return lifecycleScope.launch {
        flow.collect(
            CrossDayCollector(this@updateConfigWhenCrossDay, action)
        )
    }
}
