package com.misano.lib.httpktx.request

import com.misano.lib.retry.RetryScope

/**
 * http请求接口
 */
interface HttpRequest {

    /**
     * 发起网络请求
     * @param onStart: 网络请求开始前的UI准备工作
     * @param onFinally: 网络请求完成后的UI销毁、收尾工作
     * @param action: Service 接口请求定义
     * @param onFailure: 接口请求 Error 异常回调
     * @param onSuccess: 接口请求 Result<T> 赋值回调
     */
    suspend fun <T> request(
        onStart: () -> Unit = {},
        onFinally: () -> Unit = {},
        action: suspend RetryScope.() -> T,
        onFailure: suspend (Throwable) -> Unit = {},
        onSuccess: suspend (Result<T>) -> Unit = {}
    ): Result<T>


}
