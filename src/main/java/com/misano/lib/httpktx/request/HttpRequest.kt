package com.misano.lib.httpktx.request

/**
 * http请求接口
 */
interface HttpRequest {

    /**
     * 发起网络请求
     * @param onStart: 网络请求开始前的UI准备工作
     * @param onComplete: 网络请求完成后的UI销毁、收尾工作
     * @param onResponse: Service 接口请求定义
     * @param onError: 接口请求 Error 异常回调
     * @param onResult: 接口请求 Result<T> 赋值回调
     */
    suspend fun <T> request(
        onStart: () -> Unit = {},
        onComplete: () -> Unit = {},
        onResponse: suspend HttpRequest.() -> T?,
        onError: suspend (t: Throwable) -> Unit = {},
        onResult: suspend (result: Result<T?>) -> Unit = {}
    )


}
