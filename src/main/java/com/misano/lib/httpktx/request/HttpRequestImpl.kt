package com.misano.lib.httpktx.request

import com.misano.lib.loader.ILoader
import com.misano.lib.loader.createLoader
import com.misano.lib.retry.RetryScope
import com.misano.lib.retry.Retry
import java.util.concurrent.CancellationException

internal class HttpRequestImpl(
    private val tryCount: Int,
    awaitNetwork: Boolean
) : HttpRequest {
    /**
     * Built on first request, so constructing this object creates no loader.
     */
    private val loader: ILoader by lazy { createLoader(awaitNetwork = awaitNetwork) }

    override suspend fun <T> request(
        onStart: () -> Unit,
        onFinally: () -> Unit,
        action: suspend RetryScope.() -> T,
        onFailure: suspend (Throwable) -> Unit,
        onSuccess: suspend (Result<T>) -> Unit
    ): Result<T> {
        onStart()
        return try {
            Retry(tryCount) {
                val result = loader.load { action() }
                // onSuccess gets every loader result, failed ones included
                onSuccess(result)
                result.exceptionOrNull()?.let { onFailure(it) }
                // Throwing hands a failed load to Retry(tryCount), which returns the final
                // failure as a RetryException result; only what escapes Retry lands in catch.
                result.getOrThrow()
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine still cancels and onFailure is not run for
            // it.
            if (e is CancellationException) {
                throw e
            }
            // onFailure may already have run for a failed attempt inside retry.
            onFailure(e)
            Result.failure(e)
        } finally {
            onFinally()
        }
    }
}
