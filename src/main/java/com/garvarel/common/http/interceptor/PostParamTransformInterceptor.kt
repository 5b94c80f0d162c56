/*
 * Rewrites POST form bodies sent to the app's base URL as JSON bodies, and passes requests to
 * other hosts straight through. In debug builds it logs each matching request's URL, method and
 * body class first. Form fields are copied in order into a RequestParam through RequestParamUtils,
 * with page and pageSize parsed as integers. Requests that are not POST with a FormBody go on
 * through InterceptorUtils.proceed.
 */
package com.garvarel.common.http.interceptor

import com.misano.library.utils.LogUtils
import config.AppConfig
import interceptor.AbsInterceptor
import interceptor.InterceptorUtils
import json.JsonUtils
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * 将 POST 表单参数转换为 JSON 请求体
 */
class PostParamTransformInterceptor: AbsInterceptor() {

    override val priority: Int = 2

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val urlString = request.url.toString()
        val baseUrl = AppConfig.getInstance().getBaseUrl()
        // A plain substring test, so any URL that contains the base URL anywhere counts as the
        // app's own.
        if (urlString.contains(baseUrl) == false) {
            return chain.proceed(request)
        }
        if (AppConfig.getInstance().isDebug()) {
            val url = request.url
            val method = request.method
            val requestBody = request.body
            val requestBodyClassName = requestBody?.javaClass?.name
            LogUtils.debug("AbsInterceptor", "PostParamTransformInterceptor>>>url=$url, method=$method, requestBody=$requestBodyClassName")
        }
        // Other POST bodies, such as multipart or ones already in JSON, are left as they are.
        if (request.method.equals("POST", true) && request.body is FormBody) {
            val requestParam = RequestParam()
            val formBody = request.body as FormBody
            for (index in 0 until formBody.size) {
                val name = formBody.name(index)
                val value = formBody.value(index)
                if (name == "page") {
                    // A missing or non-numeric value falls back to a default; for example, page
                    // "abc" becomes 1, and pageSize "" becomes 10.
                    val page = value?.toIntOrNull() ?: 1
                    RequestParamUtils.setPage(requestParam, page)
                } else if (name == "pageSize") {
                    val pageSize = value?.toIntOrNull() ?: 10
                    RequestParamUtils.setPageSize(requestParam, pageSize)
                } else {
                    RequestParamUtils.put(requestParam, name, value)
                }
            }
            val json = JsonUtils.toJson(requestParam)
            val requestBody = json.toRequestBody("application/json; charset=utf-8".toMediaType())
            // newBuilder keeps the URL and headers and replaces only the body, so the server
            // receives JSON where it would have received a form.
            return chain.proceed(request.newBuilder().method("POST", requestBody).build())
        }
        return InterceptorUtils.proceed(chain)
    }
}
