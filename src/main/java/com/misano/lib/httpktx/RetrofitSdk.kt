/*
 * Holds process-wide networking state: one OkHttpClient built by init, plus per-baseUrl caches of
 * Retrofit instances and of created service interfaces. init must run before getRetrofit or
 * getOrCreateApi, because both throw IllegalStateException while the client is null. The add and
 * set methods append to shared lists of trust urls and hosts, encrypt and decrypt delegates,
 * converter and call adapter factories, and header providers. encryptParams, decryptResponse and
 * getExtraHeaders then apply those delegates and providers, and the add, set and init methods
 * return the object so calls can be chained.
 */
package com.misano.lib.httpktx

import android.content.Context
import android.util.Log
import com.misano.lib.httpktx.bean.RetrofitConfig
import converter.DefaultConverterFactory
import ext.addCallAdapterFactoryList
import ext.addConverterFactoryList
import ext.addInterceptorList
import interceptor.ComparableInterceptor
import interceptor.DecryptInterceptor
import interceptor.EncryptInterceptor
import interceptor.HeaderInterceptor
import interceptor.ResponseInterceptor
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import com.misano.library.utils.LogUtils

/**
 * Retrofit SDK
 */
@Suppress("UNCHECKED_CAST")
object RetrofitSdk {

    /**
     * 缓存不同baseUrl的retrofit
     */
    private val retrofitMap by lazy {
        // Keyed by the exact baseUrl string, so two urls that differ only by a trailing slash get
        // separate Retrofit instances.
        ConcurrentHashMap<String, Retrofit>()
    }

    /**
     * 不同url对应不同的网络请求接口
     */
    private val apiMap by lazy {
        // Each value is a CopyOnWriteArrayList, so getOrCreateApi can iterate a snapshot while
        // another thread appends a new service.
        ConcurrentHashMap<String, MutableList<Any>>()
    }

    /**
     * 默认处于release模式，不输出网络日志
     */
    private var releaseMode = true

    /**
     * okhttp全局单例。
     */
    private var okHttpClient: OkHttpClient? = null

    /**
     * Http返回值转换器。默认添加一个带日志回调的转换器。
     */
    private val converterFactoryList by lazy {
        // This factory sits at index 0, ahead of any factories appended later by init. Its
        // callback reads logAnalyzer each time it fires, so an analyzer set after this list exists
        // still receives the messages, and nothing is passed on while the analyzer is null.
        mutableListOf<Converter.Factory>(DefaultConverterFactory { logAnalyzer?.invoke(this) })
    }

    /**
     * 适配器集合
     */
    private val callAdapterFactoryList by lazy {
        mutableListOf<CallAdapter.Factory>()
    }

    /**
     * 加密器集合
     */
    private val encryptDelegateList by lazy {
        // Applied in insertion order by encryptParams, and only the first delegate that changes
        // the input has any effect.
        mutableListOf<((url: String, request: String) -> String)>()
    }

    /**
     * 解密器集合
     */
    private val decryptDelegateList by lazy {
        mutableListOf<((url: String, response: String) -> String)>()
    }

    /**
     * 信任的host集合
     */
    private val trustHostList by lazy {
        // Appended by addTrustHosts and exposed as the same list by getTrustHosts, with duplicate
        // entries kept.
        mutableListOf<String>()
    }

    /**
     * 信任的url集合
     */
    private val trustUrlList by lazy {
        mutableListOf<String>()
    }

    /**
     * 日志分析函数。参数是日志内容。需要外界设置
     */
    private var logAnalyzer: ((msg: String) -> Unit)? = null

    /**
     * 设置logAnalyzer
     */
    fun setAnalyzer(logAnalyzer: (msg: String) -> Unit): RetrofitSdk {
        // Replaces any earlier analyzer, so only one is kept.
        this.logAnalyzer = logAnalyzer
        return this
    }

    /**
     * Each provider is invoked again on every getExtraHeaders call, so the values it returns can
     * change between calls.
     */
    private val builderProviders = mutableListOf<(() -> Map<String, String>)>()

    /**
     * 添加一个返回额外键值对的提供者
     */
    fun addBuilder(builder: () -> Map<String, String>): RetrofitSdk {
        builderProviders.add(builder)
        LogUtils.d(builderProviders)
        return this
    }

    /**
     * 批量添加解密器
     */
    fun addDecryptDelegates(delegates: List<(url: String, response: String) -> String>): RetrofitSdk {
        // Calling init more than once appends the config's decrypt delegates again, which leaves
        // duplicates in the list.
        decryptDelegateList.addAll(delegates)
        LogUtils.d(decryptDelegateList)
        return this
    }

    /**
     * 批量添加加密器
     */
    fun addEncryptDelegates(delegates: List<(url: String, params: String) -> String>): RetrofitSdk {
        encryptDelegateList.addAll(delegates)
        LogUtils.d(encryptDelegateList)
        return this
    }

    /**
     * 增加信任的host
     */
    fun addTrustHosts(vararg trustHosts: String): RetrofitSdk {
        trustHostList.addAll(trustHosts)
        LogUtils.d(trustHostList)
        return this
    }

    /**
     * 批量添加信任的url
     */
    fun addTrustUrls(trustUrls: MutableList<String>): RetrofitSdk {
        trustUrlList.addAll(trustUrls)
        LogUtils.d(trustUrlList)
        return this
    }

    /**
     * 增加信任的url
     */
    fun addTrustUrls(vararg trustUrls: String): RetrofitSdk {
        trustUrlList.addAll(trustUrls)
        LogUtils.d(trustUrlList)
        return this
    }

    /**
     * 绑定网络接口。参数：baseUrl和retrofitService接口类
     */
    fun <T : Any> getOrCreateApi(baseUrl: String, clazz: Class<T>): T {
        // Lock-free fast path, with the lock taken only when this baseUrl has no list yet.
        val apiList = apiMap[baseUrl] ?: let {
            synchronized(RetrofitSdk::class) {
                // Rechecks inside the lock so that two threads racing on a new baseUrl end up
                // sharing one list.
                val apiList = apiMap[baseUrl] ?: CopyOnWriteArrayList<Any>()
                apiMap[baseUrl] = apiList
                apiList
            }
        }
        apiList.forEach {
            // Retrofit.create returns a proxy that implements clazz, so a later call with the same
            // clazz finds it here. Asking for interface A after creating B, where B extends A,
            // returns the B proxy.
            if (clazz.isAssignableFrom(it::class.java)) {
                return it as T
            }
        }
        // Throws IllegalStateException through getRetrofit if init has not built the client yet.
        val api = getRetrofit(baseUrl).create(clazz)
        apiList.add(api)
        return api
    }

    /**
     * 合并所有提供者返回的键值对
     */
    fun getExtraHeaders(): Map<String, String> {
        // Providers are merged in the order they were added, so later ones overwrite earlier keys:
        // {"a":"1"} followed by {"a":"2"} yields "a" = "2". With no providers the result is an
        // empty map.
        val headers = mutableMapOf<String, String>()
        for (builder in builderProviders) {
            headers.putAll(builder.invoke())
        }
        return headers
    }

    /**
     * 解密链条，有结果则返回结果
     */
    fun decryptResponse(url: String, response: String): String {
        // Returns the first delegate output that differs from the input and skips the remaining
        // delegates. With delegates [identity, f], the result is f(url, response), and if no
        // delegate changes the text, the original is returned.
        decryptDelegateList.forEach {
            val result = it.invoke(url, response)
            if (result != response) return result
        }
        return response
    }

    /**
     * 加密链条，有结果直接返回
     */
    fun encryptParams(url: String, params: String): String {
        // Uses the same first-change-wins rule as decryptResponse, and returns params unchanged
        // when no delegate alters it or the list is empty.
        encryptDelegateList.forEach {
            val result = it.invoke(url, params)
            if (result != params) return result
        }
        return params
    }

    /**
     * Returns the live list, so anything added before a baseUrl's first getRetrofit call is
     * included in that Retrofit.
     */
    fun getCallAdapterFactories(): MutableList<CallAdapter.Factory> = callAdapterFactoryList

    /**
     * 返回所有的数据转换器
     */
    fun getConverterFactories(): MutableList<Converter.Factory> = converterFactoryList

    /**
     * 返回客户端
     */
    fun getOkHttpClient(): OkHttpClient? = okHttpClient

    /**
     * 返回retrofit，需要baseUrl。调用本方法前，请先调用init方法
     */
    fun getRetrofit(baseUrl: String): Retrofit {
        // The fast path reads the cache without taking the lock.
        return retrofitMap[baseUrl] ?: let {
            synchronized(RetrofitSdk::class) {
                val retrofit = Retrofit.Builder().apply {
                    baseUrl(baseUrl)
                    // Fails with an IllegalStateException whose message asks the caller to call
                    // init() first.
                    client(okHttpClient ?: throw IllegalStateException("请先调用init()方法"))
                    addConverterFactoryList(getConverterFactories())
                    addCallAdapterFactoryList(getCallAdapterFactories())
                }.build()
                retrofitMap[baseUrl] = retrofit
                retrofit
            }
        }
    }

    /**
     * 返回信任的host
     */
    fun getTrustHosts(): MutableList<String> = trustHostList

    /**
     * 返回信任的url
     */
    fun getTrustUrls(): MutableList<String> = trustUrlList

    // ----------------------------- 一些判断方法 ------------------------------

    /**
     * 是否没有加密delegate
     */
    fun hasNoEncryptDelegates(): Boolean = encryptDelegateList.isEmpty()

    /**
     * 是否发布版本
     */
    fun isReleaseMode(): Boolean = releaseMode

    /**
     * 初始化配置RetrofitSdk
     */
    fun init(
        context: Context,
        config: RetrofitConfig
    ): RetrofitSdk {
        // When logging is enabled, releaseMode becomes false, which adds the logging interceptor
        // and keeps the normal proxy settings.
        releaseMode = !config.getLogEnabled()
        debugEnabled = config.getDebugEnabled()
        // Runs on every init call, appending to the lists each time, unlike the client, which is
        // built only once.
        addTrustUrls(config.getTrustUrls())
        addEncryptDelegates(config.getEncryptDelegates())
        addDecryptDelegates(config.getDecryptDelegates())
        // Only the first init builds the client, so timeouts, cache, proxy, interceptors and
        // cookie jar from a later config are ignored.
        if (okHttpClient == null) {
            synchronized(RetrofitSdk::class) {
                if (okHttpClient == null) {
                    okHttpClient = okhttp3.OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                        .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                        .writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS).apply {
                            if (config.getRetryInterval() > 0) {
                                // Cache's second argument is its maximum size in bytes, 10 MiB here.
                                // A retry interval of zero or less skips the disk cache.
                                cache(Cache(context.cacheDir, 10L * 1024 * 1024))
                            }
                            if (releaseMode) {
                                // Setting both a fixed proxy and a selector that always answers
                                // with a direct connection bypasses any system proxy.
                                this.proxy(Proxy.NO_PROXY)
                                this.proxySelector(NoProxySelector())
                            } else {
                                // debug日志输出
                                val httpLoggingInterceptor = HttpLoggingInterceptor {
                                    // Checked each time a line is logged, so a later init with
                                    // logging disabled silences this interceptor even though it
                                    // stays on the client.
                                    if (!isReleaseMode()) {
                                        Log.d("HttpRequestBody", it)
                                    }
                                }
                                // BODY level logs request and response lines, headers and bodies.
                                httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                                // A network interceptor sees the request as actually sent,
                                // including headers OkHttp adds itself.
                                this.addNetworkInterceptor(httpLoggingInterceptor)
                            }
                        }.addInterceptorList(
                            mutableListOf<ComparableInterceptor>(
                                HeaderInterceptor(),
                                EncryptInterceptor(),
                                DecryptInterceptor(),
                                ResponseInterceptor()
                            ).apply { addAll(config.getInterceptors()) }
                                // 按优先级从高到低排序
                                .sortedByDescending { it.order() }
                        ).cookieJar(config.getCookieJar())
                        .build()
                }
            }
        }
        // Appended after DefaultConverterFactory, which keeps index 0.
        if (config.getConverterFactories().isNotEmpty()) {
            getConverterFactories().addAll(config.getConverterFactories())
            LogUtils.d(getConverterFactories())
        }
        if (config.getAdapterFactories().isNotEmpty()) {
            getCallAdapterFactories().addAll(config.getAdapterFactories())
            LogUtils.d(getCallAdapterFactories())
        }
        return this
    }

    /**
     * 不使用任何代理的选择器
     */
    private class NoProxySelector : ProxySelector() {
        /**
         * Every uri, including null, maps to a direct connection.
         */
        override fun select(uri: URI?): List<Proxy> = listOf(Proxy.NO_PROXY)

        /**
         * Left empty, so connection failures are not recorded here.
         */
        override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
        }
    }

    /**
     * 处于debug模式
     */
    fun isDebugEnabled(): Boolean = debugEnabled

    /**
     * Stays false until init copies the value from config.getDebugEnabled().
     */
    private var debugEnabled = false
}
