package com.misano.lib.flow

import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test

class FlowsTest {

    @Test
    fun timerDownCountsSecondsOrMillisecondsDownOneSecondApart() = runTest {
        assertEquals(listOf(3, 2, 1, 0), timerDown(3).toList())
        assertEquals(4000, currentTime)
        assertEquals(listOf(2500L, 1500L, 500L), timerDown(2500L).toList())
    }
}
