/*
 * Checks Retry under runTest's virtual clock, where currentTime shows exactly how long the waits
 * between attempts lasted. The first test follows a run that succeeds on the third attempt. The
 * second test shares one call counter and one clock across four cases: running out of attempts, a
 * rejected exception, cancellation and a zero attempt count.
 */
package com.misano.lib.retry

import java.util.concurrent.CancellationException
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RetryTest {

    @Test
    fun retriesUntilSuccessWaitingTheGivenIntervalBetweenAttempts() = runTest {
        val waits = mutableListOf<Int>()
        // The delay lambda records the attempt it follows and asks for 5000 ms; it runs only
        // between attempts, so it is called after attempts 1 and 2.
        val result = Retry(times = 3, delayMillis = { waits += attempt; 5000 }) {
            if (attempt < 3) error("fail $attempt") else "ok at $attempt of $times"
        }
        assertEquals("ok at 3 of 3", result.getOrThrow())
        assertEquals(listOf(1, 2), waits)
        // Two waits of 5000 ms give 10_000 ms of virtual time.
        assertEquals(10_000, currentTime)
    }

    @Test
    fun exhaustionRejectionAndCancellationEndRetrying() = runTest {
        var calls = 0
        val last = IllegalStateException("last")
        // Only the second call throws last, so the cause shows that the final failure is the one
        // wrapped.
        val exhausted = Retry(times = 2) { calls++; throw if (calls == 2) last else IllegalStateException() }
        assertEquals(2, calls)
        assertSame(last, (exhausted.exceptionOrNull() as RetryException).cause)
        // no wait follows the final failure
        assertEquals(5000, currentTime)

        calls = 0
        val rejected = IllegalArgumentException("no")
        // The predicate rejects the exception, so it comes back as it was thrown, not wrapped in
        // RetryException.
        val notRetried = Retry(predicate = { it !is IllegalArgumentException }) { calls++; throw rejected }
        assertEquals(1, calls)
        assertSame(rejected, notRetried.exceptionOrNull())

        calls = 0
        // Cancellation is thrown out of Retry instead of being returned, so runCatching is needed
        // to catch it.
        val cancelled = runCatching { Retry { calls++; throw CancellationException("stop") } }
        assertTrue(cancelled.exceptionOrNull() is CancellationException)
        assertEquals(1, calls)
        // A zero attempt count fails at the call itself.
        assertTrue(runCatching { Retry(times = 0) { } }.exceptionOrNull() is IllegalArgumentException)
    }
}
