/*
 * Gives interceptors a numeric order so they can be sorted. ComparableInterceptor compares by
 * order(), and AbsInterceptor supplies that order from an abstract priority.
 */
package interceptor

import okhttp3.Interceptor

/**
 * 可排序的拦截器，[order] 大的先处理请求、后处理响应
 */
interface ComparableInterceptor : Interceptor, Comparable<ComparableInterceptor> {
    fun order(): Int

    override fun compareTo(other: ComparableInterceptor): Int = order().compareTo(other.order())
}

/**
 * 通过 RetrofitConfig 添加的拦截器
 */
interface HttpInterceptor : ComparableInterceptor

/**
 * 拦截器基类，以 [priority] 排序
 */
abstract class AbsInterceptor : HttpInterceptor {
    abstract val priority: Int

    override fun order(): Int = priority
}
