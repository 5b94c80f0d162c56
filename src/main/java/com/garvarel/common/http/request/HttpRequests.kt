/*
 * Provides lazy factories for HttpRequest, defaulting to three tries, and a load extension that
 * runs a suspend call through HttpRequest.request. The Result of the call is split into three
 * paths. A response that passes isSuccessful hands its data to onSuccess. A response that fails
 * isSuccessful shows its msg as a toast and goes to onLogicFailed. A thrown failure shows an error
 * toast and, in debug builds, logs the stack trace. The Result from request is returned, and when
 * that Result is a failure, onError also runs.
 */
package com.garvarel.common.http.request

import com.garvarel.basic.util.TagUtil
import com.garvarel.common.bean.AppHttpResponse
import com.garvarel.common.bean.isSuccessful
import com.misano.lib.httpktx.request.HttpRequest
import com.misano.lib.httpktx.request.HttpRequestFactory
import com.misano.library.utils.LogUtils
import config.AppConfig
import toast.ToastUtil as ToastUtils

/**
 * HttpRequest lazy构造高阶函数，默认参数
 * @return Lazy<HttpRequest>
 */
fun createHttpRequest(tryCount: Int = 3, awaitNetwork: Boolean = false): Lazy<HttpRequest> = lazy {
    // Inside lazy, the factory runs only on first access, and each Lazy then returns that same
    // instance.
    HttpRequestFactory.create(tryCount = tryCount, awaitNetwork = awaitNetwork)
}
/**
 * HttpRequest lazy构造高阶函数，同 [createHttpRequest]
 * @return Lazy<HttpRequest>
 */
fun lazyHttpRequest(tryCount: Int = 3, awaitNetwork: Boolean = false): Lazy<HttpRequest> =
    createHttpRequest(tryCount, awaitNetwork)

/**
 * 网络请求
 */
suspend fun <T, R : AppHttpResponse<T>> HttpRequest.load(
    block: suspend () -> R,
    onStart: () -> Unit = {},
    onFinish: () -> Unit = {},
    onRequestError: suspend (Throwable) -> Unit = {},
    onError: suspend (Throwable) -> Unit = { e ->
        val tag = TagUtil.getTag()
        if (AppConfig.getInstance().isDebug()) {
            val errMsg = LogUtils.getStackTraceAsString(e)
            LogUtils.error(tag, errMsg)
        }
    },
    onLogicFailed: suspend (Int, String?) -> Unit = { code, msg ->
        if (AppConfig.getInstance().isDebug()) {
            LogUtils.warn("HttpRequests", "code=$code, msg=$msg")
        }
    },
    onSuccess: suspend (T) -> Unit = {}
): Result<R> {
    // onRequestError is passed to request as its onFailure, while the trailing lambda inspects the
    // Result of block.
    return request(onStart = onStart, onFinally = onFinish, action = { block() }, onFailure = onRequestError) { result: Result<R> ->
        result.onSuccess { appHttpResponse ->
            if (appHttpResponse.isSuccessful()) {
                // Only the data field reaches onSuccess, not the code or msg.
                onSuccess(appHttpResponse.data)
            } else {
                // The toast appears before onLogicFailed runs, so the user sees the server message
                // whatever the caller's handler does.
                ToastUtils.show(appHttpResponse.msg)
                val code = appHttpResponse.code
                val msg = appHttpResponse.msg
                if (AppConfig.getInstance().isDebug()) {
                    LogUtils.warn("System.err", "onLogicFailed()>>>code=${code} , msg=${msg}")
                }
                onLogicFailed(code, msg)
            }
        }
        // Here e comes from the Result passed in, so the stack trace is printed on every failure
        // and also logged in debug builds.
        result.onFailure { e ->
            ToastUtils.showError("请求出错，请查看日志")
            /*控制台的异常错误信息*/
            val tag = TagUtil.getTag()
            if (AppConfig.getInstance().isDebug()) {
                val errMsg = LogUtils.getStackTraceAsString(e)
                LogUtils.error(tag, errMsg)
            }
            e.printStackTrace()
        }
    }.onFailure { e ->
        e.printStackTrace()
        // The default onError only logs in debug builds, so a caller that needs to react to
        // failures must supply its own.
        onError(e)
    }
}
