/*
 * After each untrusted response arrives, updates HttpServerTimeUtil from its Date header, skipping
 * the update when the header is missing or unparsable. When RetrofitSdk debug is on, it also logs
 * the method, URL, status code and body.
 */
package interceptor

import android.util.Log
import com.misano.lib.httpktx.RetrofitSdk
import com.misano.lib.httpktx.util.HttpServerTimeUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 用响应头 Date 校准 [HttpServerTimeUtil]；debug 模式下输出解密后的响应
 */
class ResponseInterceptor : AbsInterceptor() {

    /**
     * 排在解密（0）之外，看到的是解密后的响应
     */
    override val priority: Int = 90

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (InterceptorUtils.isTrusted(request)) return response
        response.headers.getDate("Date")?.let { HttpServerTimeUtil.update(it.time) }
        if (RetrofitSdk.isDebugEnabled()) {
            // peekBody copies at most 64 KB without consuming the body, so the caller can still
            // read the full response.
            Log.d("HttpResponse", "${request.method} ${request.url} -> ${response.code}\n${response.peekBody(MAX_LOG_BYTES).string()}")
        }
        return response
    }

    private companion object {
        const val MAX_LOG_BYTES = 64 * 1024L
    }
}
