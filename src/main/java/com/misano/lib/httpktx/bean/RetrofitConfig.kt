/*
 * Collects HTTP client settings into one object: logging flags, a retry switch and interval, three
 * timeouts, interceptors, trust URLs, a cookie jar, Retrofit converter and call-adapter factories,
 * and encrypt/decrypt delegates. A RetrofitConfig can only be created through its nested Builder,
 * whose setters each return the builder itself so calls can be chained before build(). build()
 * hands the builder's current values to the private constructor, and the getters return them
 * unchanged; list getters return the same list instances the builder filled, not copies.
 */
package com.misano.lib.httpktx.bean

import delegate.checkDelegates
import interceptor.HttpInterceptor
import okhttp3.CookieJar
import retrofit2.CallAdapter
import retrofit2.Converter

/**
 * The constructor is private, so Builder.build() is the only way to get an instance; build()
 * passes arguments by position, and retryInterval sits after the three timeouts here, so
 * reordering parameters on one side only would swap Long values without a compile error.
 */
class RetrofitConfig private constructor(
    // ----------------- 日志配置 Begin -----------------
    private val logEnabled: Boolean,
    private val debugEnabled: Boolean,
    // ----------------- 日志配置 End -----------------

    // ----------------- 请求超时重试 Begin -----------------
    private val retryOnFailure: Boolean,
    private val connectTimeout: Long,
    private val readTimeout: Long,
    private val writeTimeout: Long,
    private val retryInterval: Long,
    // ----------------- 请求超时重试 End -----------------

    private val interceptors: MutableList<HttpInterceptor>,
    private val trustUrls: MutableList<String>,
    private val cookieJar: CookieJar,
    private val converterFactories: MutableList<Converter.Factory>,
    private val adapterFactories: MutableList<CallAdapter.Factory>,
    /* 加密策略代理 & 解密策略代理 */
    private val encryptDelegates: MutableList<(url: String, params: String) -> String>,
    private val decryptDelegates: MutableList<(url: String, response: String) -> String>
) {
    fun getLogEnabled(): Boolean = logEnabled

    fun getDebugEnabled(): Boolean = debugEnabled

    fun getRetryOnFailure(): Boolean = retryOnFailure

    fun getConnectTimeout(): Long = connectTimeout

    fun getReadTimeout(): Long = readTimeout

    fun getWriteTimeout(): Long = writeTimeout

    fun getRetryInterval(): Long = retryInterval

    /**
     * This is the builder's own list, so anything added through this reference, or later through
     * the builder, shows up here too.
     */
    fun getInterceptors(): MutableList<HttpInterceptor> = interceptors

    fun getTrustUrls(): MutableList<String> = trustUrls

    fun getCookieJar(): CookieJar = cookieJar

    fun getConverterFactories(): MutableList<Converter.Factory> = converterFactories

    fun getAdapterFactories(): MutableList<CallAdapter.Factory> = adapterFactories

    /**
     * Delegates stay in the order they were added; each takes a URL and a string and returns a
     * string.
     */
    fun getEncryptDelegates(): MutableList<(url: String, params: String) -> String> = encryptDelegates

    fun getDecryptDelegates(): MutableList<(url: String, response: String) -> String> = decryptDelegates

    /**
     * Until build() is called, logging and retry are off, the retry interval is 0 and the cookie
     * jar is OkHttp's CookieJar.NO_COOKIES; each build() call passes the same lists, so several
     * built configs share them.
     */
    class Builder {

        // ----------------- 日志配置 Begin -----------------
        private var logEnabled: Boolean = false
        private var debugEnabled: Boolean = false
        // ----------------- 日志配置 End -----------------


        // ----------------- 请求超时重试 Begin -----------------
        private var retryOnFailure: Boolean = false
        private var retryInterval: Long = 0L
        /**
         * 15 * 1000L evaluates to 15000, and the L suffix keeps the product a Long.
         */
        private var connectTimeout: Long = 15 * 1000L
        private var readTimeout: Long = 15 * 1000L
        private var writeTimeout: Long = 15 * 1000L
        // ----------------- 请求超时重试 End -----------------



        private val interceptorList: MutableList<HttpInterceptor> by lazy { mutableListOf() }
        /**
         * Each list is created on first access; build() reads every one, so a built config always
         * gets a list, which is empty if nothing was added.
         */
        private val trustUrlList: MutableList<String> by lazy { mutableListOf() }
        // OkHttp3 cookie
        private var cookieJar: CookieJar = CookieJar.NO_COOKIES

        // Retrofit data converters
        private val converterFactoryList: MutableList<Converter.Factory> by lazy { mutableListOf() }
        // Retrofit adapters
        private val adapterFactoryList: MutableList<CallAdapter.Factory> by lazy { mutableListOf() }

        private val encryptDelegateList: MutableList<(url: String, params: String) -> String> by lazy { mutableListOf() }
        private val decryptDelegateList: MutableList<(url: String, response: String) -> String> by lazy { mutableListOf() }

        /**
         * Add interceptor
         *
         * @param interceptor interceptors to add
         *
         */
        fun addInterceptor(vararg interceptor: HttpInterceptor) = apply {
            // Adds the interceptors in argument order; a call with no arguments leaves the list
            // unchanged.
            interceptorList.addAll(interceptor)
        }

        /**
         * Add encrypt algorithm delegate
         *
         * @param delegate encryptDelegate
         *
         */
        fun addEncryptDelegate(delegate: (url: String, params: String) -> String) = apply {
            encryptDelegateList.add(delegate)
            // The check runs after the add, so checkDelegates receives the whole list including
            // the new delegate.
            checkDelegates(encryptDelegateList)
        }


        fun addDecryptDelegate(delegate: (url: String, response: String) -> String) = apply {
            decryptDelegateList.add(delegate)
            // Uses the same add-then-check order as the encrypt delegates, applied to the decrypt
            // list.
            checkDelegates(decryptDelegateList)
        }

        fun addTrustUrl(vararg trustUrl: String) = apply {
            // Duplicate URLs are kept, since nothing here filters them.
            trustUrlList.addAll(trustUrl)
        }


        fun setLogEnabled(logEnabled: Boolean) = apply {
            this.logEnabled = logEnabled
        }

        fun setDebugEnabled(debugEnabled: Boolean) = apply {
            this.debugEnabled = debugEnabled
        }

        fun setRetryOnFailure(retryOnFailure: Boolean) = apply {
            this.retryOnFailure = retryOnFailure
        }

        fun setRetryInterval(retryInterval: Long) = apply {
            this.retryInterval = retryInterval
        }

        fun setConnectTimeout(connectTimeout: Long) = apply {
            this.connectTimeout = connectTimeout
        }

        fun setReadTimeout(readTimeout: Long) = apply {
            this.readTimeout = readTimeout
        }

        fun setWriteTimeout(writeTimeout: Long) = apply {
            this.writeTimeout = writeTimeout
        }


        /**
         * Build an immutable Config object.
         */
        fun build() = RetrofitConfig(
            logEnabled,
            debugEnabled,
            retryOnFailure,
            connectTimeout,
            readTimeout,
            writeTimeout,
            retryInterval,
            interceptorList,
            trustUrlList,
            cookieJar,
            converterFactoryList,
            adapterFactoryList,
            encryptDelegateList,
            decryptDelegateList
        )
    }
}
