/*
 * Decrypts each untrusted response: the body's UTF-8 text and the URL go to
 * RetrofitSdk.decryptResponse, and the body is rebuilt with the result under the original content
 * type.
 */
package interceptor

import com.misano.lib.httpktx.RetrofitSdk
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * 用 [RetrofitSdk.decryptResponse] 解密响应体；解密代理未改变内容时保留原始字节
 */
class DecryptInterceptor : AbsInterceptor() {

    override val priority: Int = 0

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (InterceptorUtils.isTrusted(request)) return response
        val body = response.body ?: return response
        val contentType = body.contentType()
        // Reading consumes the original body, so a replacement body is always attached below.
        val bytes = body.bytes()
        val content = String(bytes, Charsets.UTF_8)
        val decrypted = RetrofitSdk.decryptResponse(request.url.toString(), content)
        // Reusing the raw bytes when nothing changed avoids re-encoding the text.
        val newBody = if (decrypted == content) bytes.toResponseBody(contentType) else decrypted.toResponseBody(contentType)
        return response.newBuilder().body(newBody).build()
    }
}
