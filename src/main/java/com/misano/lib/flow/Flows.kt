/*
 * Countdown flows emitting the remaining value once per second; timerDown(3) emits 3, 2, 1, 0.
 */
package com.misano.lib.flow

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun timerDown(seconds: Int): Flow<Int> {
    return flow {
        for (i in seconds downTo 0) {
            emit(i)
            // The delay also follows the final value, so collection ends a second after it.
            delay(1000)
        }
    }
}

fun timerDown(milliseconds: Long): Flow<Long> {
    return flow {
        // 2500 gives 2500, 1500, 500.
        for (i in milliseconds downTo 0 step 1000) {
            emit(i)
            delay(1000)
        }
    }
}

/**
 * 毫秒倒计时，同 [timerDown]：每秒发射一次剩余毫秒数，最后一个值小于1000
 */
fun timerDownMillis(milliseconds: Long): Flow<Long> = timerDown(milliseconds)
