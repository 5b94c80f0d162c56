/*
 * Encrypts the bodies of untrusted requests. When RetrofitSdk has encrypt delegates, the body text
 * and URL go to encryptParams, and a changed result replaces the body under the same method and
 * content type.
 */
package interceptor

import com.misano.lib.httpktx.RetrofitSdk
import okhttp3.Interceptor
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * 有加密代理时，用 [RetrofitSdk.encryptParams] 加密请求体；代理未改变内容时原样发送。
 * 排在表单转JSON（优先级2）之后，加密的是最终的请求体。
 */
class EncryptInterceptor : AbsInterceptor() {

    override val priority: Int = 1

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        // Requests with no body, such as most GETs, are sent unchanged.
        if (RetrofitSdk.hasNoEncryptDelegates() || body == null || InterceptorUtils.isTrusted(request)) {
            return chain.proceed(request)
        }
        val params = InterceptorUtils.bodyToString(body)
        val encrypted = RetrofitSdk.encryptParams(request.url.toString(), params)
        // An unchanged result means the original request object is sent, not a rebuilt copy.
        if (encrypted == params) return chain.proceed(request)
        val encryptedBody = encrypted.toRequestBody(body.contentType())
        return chain.proceed(request.newBuilder().method(request.method, encryptedBody).build())
    }
}
