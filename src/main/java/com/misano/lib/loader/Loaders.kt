/*
 * Builds ILoader instances whose load runs a suspending block and turns any thrown error into a
 * failed Result, optionally after polling until a network is connected.
 */
package com.misano.lib.loader

import android.content.Context
import android.net.ConnectivityManager
import app.AppContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * 创建加载器
 *
 * @param awaitNetwork 为 true 时，先等待网络可用再加载
 */
fun createLoader(awaitNetwork: Boolean = false): ILoader = LoaderImpl(awaitNetwork)

private class LoaderImpl(private val awaitNetwork: Boolean) : ILoader {

    override suspend fun <T> load(block: suspend () -> T): Result<T> {
        if (awaitNetwork) {
            // Polls once a second; the wait ends with the coroutine if it is cancelled.
            while (!isNetworkAvailable()) {
                delay(1000)
            }
        }
        return try {
            Result.success(block())
        } catch (e: CancellationException) {
            // CancellationException is also a Throwable, so it must be caught first and rethrown;
            // otherwise the catch-all below would turn a cancellation into a failed Result, and
            // the caller's coroutine would keep running.
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    private fun isNetworkAvailable(): Boolean {
        // With no ConnectivityManager the network counts as unavailable, so with awaitNetwork set
        // the loop keeps polling.
        val manager = AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }
}
