/*
 * Tests cross-day updates and the time helpers on the main looper's virtual clock, where advance
 * idles the looper so delayed work runs without real waiting. A hand-made LifecycleOwner lets the
 * test set RESUMED and DESTROYED directly.
 */
package com.garvarel.basic.util

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.misano.lib.flow.timerDown
import com.misano.lib.flow.timerDownMillis
import com.valrilix.hqwnx.AppTestBase
import com.valrilix.hqwnx.activity.AccountCancellationActivity
import java.time.Duration
import java.util.Calendar
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CrossDayTest : AppTestBase() {

    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun crossDayActionRunsOnceUnderOneSecondLeftAndStopsWithOwner() {
        owner.registry.currentState = Lifecycle.State.RESUMED
        var runs = 0
        // The 2500 ms countdown emits 2500, 1500 and 500. So no run is expected at 1900 ms, one
        // run is expected by 2100 ms, and no further runs after that.
        owner.updateConfigWhenCrossDay(timerDownMillis(2500)) { runs++ }
        advance(1900)
        assertEquals(0, runs)
        advance(200)
        assertEquals(1, runs)
        advance(5000)
        assertEquals(1, runs)

        // Neither the single 1000 value nor the 3000 ms countdown, cut off by DESTROYED after 1000
        // ms, may add a run.
        owner.updateConfigWhenCrossDay(flowOf(1000L)) { runs++ }
        owner.updateConfigWhenCrossDay(timerDownMillis(3000)) { runs++ }
        advance(1000)
        owner.registry.currentState = Lifecycle.State.DESTROYED
        advance(5000)
        assertEquals(1, runs)
    }

    @Test
    fun aScreenRestartingOrCancellingItsCrossDayUpdateRunsTheLatestOneAtMostOnce() {
        val screen = launch(AccountCancellationActivity::class.java)
        var runs = 0
        screen.startCrossDayUpdate { runs++ }
        // Starting a second time replaces the first update, so passing midnight by 2 seconds
        // counts only one run.
        screen.startCrossDayUpdate { runs++ }
        advance(TimeUtil.getMillisToNextDay() + 2000)
        assertEquals(1, runs)
        screen.startCrossDayUpdate { runs++ }
        // Cancelling right after a restart means nothing runs past the next midnight.
        screen.cancelCrossDayUpdate()
        advance(TimeUtil.getMillisToNextDay() + 2000)
        assertEquals(1, runs)
    }

    @Test
    fun timeMaths() {
        // 3,723,000 ms is 1 h 2 min 3 s, and 86,399,999 ms becomes 23:59:59 with the leftover 999
        // ms dropped.
        assertEquals(Triple(1L, 2L, 3L), TimeUtil.splitMillis(3_723_000))
        assertEquals(Triple(23L, 59L, 59L), TimeUtil.splitMillis(86_399_999))

        val before = serverTimeMillis()
        val left = TimeUtil.getMillisToNextDay()
        val after = serverTimeMillis()
        val midnight = Calendar.getInstance().apply {
            timeInMillis = after
            add(Calendar.DAY_OF_YEAR, 1)
            listOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).forEach { set(it, 0) }
        }.timeInMillis
        // Server time is read before and after the call, so the next local midnight minus the
        // result must fall inside that window.
        assertTrue(midnight - left in before..after)

        runTest {
            assertEquals(listOf(2500L, 1500L, 500L), timerDownMillis(2500).toList())
            assertEquals((15 downTo 0).toList(), timerDown(15).toList())
            // Each value is followed by a one-second delay, so 3 values take 3000 ms and 16 values
            // take 16000 ms of virtual time.
            assertEquals(3000L + 16000L, testScheduler.currentTime)
        }
    }
}
