/*
 * Entry points for building HttpRequest and Uploader instances. createHttpRequest forwards to
 * HttpRequestFactory.create with the same defaults: three total tries and no wait for the network.
 * createUploader builds its implementation directly.
 */
package com.misano.lib.httpktx.request

/**
 * [HttpRequest] 的创建入口
 */
object HttpRequestFactory {
    /**
     * @param tryCount 总尝试次数
     * @param awaitNetwork 每次请求前是否等待网络可用
     */
    fun create(tryCount: Int = 3, awaitNetwork: Boolean = false): HttpRequest =
        HttpRequestImpl(tryCount, awaitNetwork)
}

fun createHttpRequest(tryCount: Int = 3, awaitNetwork: Boolean = false): HttpRequest =
    HttpRequestFactory.create(tryCount, awaitNetwork)

fun createUploader(tryCount: Int = 3, awaitNetwork: Boolean = false): Uploader =
    UploaderImpl(tryCount, awaitNetwork)
