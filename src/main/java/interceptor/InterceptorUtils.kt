/*
 * Shared helpers for the interceptors: the trust check that lets a request skip all processing,
 * and reading a request body as text.
 */
package interceptor

import com.misano.lib.httpktx.RetrofitSdk
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

/**
 * 拦截器工具
 */
object InterceptorUtils {

    /**
     * 原样继续请求
     */
    fun proceed(chain: Interceptor.Chain): Response = chain.proceed(chain.request())

    /**
     * 请求的 url 或 host 在 [RetrofitSdk] 的信任列表中；信任的请求不做加解密、加请求头等处理
     */
    fun isTrusted(request: Request): Boolean {
        val url = request.url
        // Only exact matches count: either the whole URL string, query included, or the bare host.
        return RetrofitSdk.getTrustUrls().contains(url.toString()) || RetrofitSdk.getTrustHosts().contains(url.host)
    }

    /**
     * 请求体的文本
     */
    fun bodyToString(body: RequestBody): String {
        val buffer = Buffer()
        // Writing into an in-memory Buffer reads the body without sending it anywhere.
        body.writeTo(buffer)
        return buffer.readUtf8()
    }
}
