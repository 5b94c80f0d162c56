/*
 * Adds whole lists of OkHttp interceptors and Retrofit factories to their builders, one by one in
 * list order, and returns the same builder for chaining.
 */
package ext

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * 按列表顺序添加拦截器，先添加的先处理请求
 */
fun OkHttpClient.Builder.addInterceptorList(list: List<Interceptor>): OkHttpClient.Builder = apply {
    list.forEach { addInterceptor(it) }
}

/**
 * 按列表顺序添加数据转换器
 */
fun Retrofit.Builder.addConverterFactoryList(list: List<Converter.Factory>): Retrofit.Builder = apply {
    // Retrofit asks converter factories in the order they were added, so an earlier factory wins.
    list.forEach { addConverterFactory(it) }
}

/**
 * 按列表顺序添加调用适配器
 */
fun Retrofit.Builder.addCallAdapterFactoryList(list: List<CallAdapter.Factory>): Retrofit.Builder = apply {
    list.forEach { addCallAdapterFactory(it) }
}
