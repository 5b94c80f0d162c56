/*
 * Runs a suspend block repeatedly until it succeeds, the predicate declines to retry, or
 * isExhausted returns true, waiting the delay returned from the scope between attempts.
 * Cancellation is rethrown rather than returned as a failure.
 */
package com.misano.lib.retry

import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/**
 * 重试
 *
 * @param times 重试次数
 * @param delayMillis 重试间隔回调
 * @param predicate 异常判断，是否执行重试
 * @param block 回调
 */
suspend fun <T> Retry(
    times: Int = 3,
    delayMillis: (RetryScope.() -> Long) = { 5000 },
    predicate: RetryScope.(error: Throwable) -> Boolean = { true },
    block: suspend RetryScope.() -> T,
): Result<T> {
    require(times > 0)
    val retryScope = RetryCounter(times)
    while (true) {
        val result = runCatching { retryScope.block() }
        val error = result.exceptionOrNull()
        // runCatching would otherwise capture cancellation as an ordinary failure, which would
        // then be retried instead of stopping the coroutine.
        if (error is CancellationException) throw error
        currentCoroutineContext().ensureActive()
        if (result.isSuccess) return result
        val exception = requireNotNull(error)
        val blockRetry = retryScope.predicate(exception).also {
            currentCoroutineContext().ensureActive()
        }
        if (!blockRetry) return result
        if (retryScope.isExhausted()) return Result.failure(RetryException(exception))
        delay(retryScope.delayMillis())
        retryScope.increment()
    }
}
