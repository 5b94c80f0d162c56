/*
 * Adds RetrofitSdk's extra headers to each untrusted request.
 */
package interceptor

import com.misano.lib.httpktx.RetrofitSdk
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 为请求加上 [RetrofitSdk.getExtraHeaders] 的请求头
 */
class HeaderInterceptor : AbsInterceptor() {

    override val priority: Int = 100

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (InterceptorUtils.isTrusted(request)) return chain.proceed(request)
        val builder = request.newBuilder()
        // header() replaces any existing value with the same name, so these extra headers override
        // ones already set on the request.
        RetrofitSdk.getExtraHeaders().forEach { (name, value) -> builder.header(name, value) }
        return chain.proceed(builder.build())
    }
}
