/*
 * Builds Retrofit API interfaces from one RetrofitSdk, which is set up on the first createApi
 * call. It uses the app context, the log flag and the POST-to-JSON interceptor from AppConfig.
 */
package com.garvarel.common.http.core

import com.garvarel.common.http.interceptor.PostParamTransformInterceptor
import com.misano.lib.httpktx.RetrofitSdk
import com.misano.lib.httpktx.bean.RetrofitConfig
import config.AppConfig

/**
 * 网络请求管理：首次创建接口时初始化 [RetrofitSdk]，接口都基于 [AppConfig.getBaseUrl] 创建
 */
object HttpManager {

    /** 单例本身，便于以 HttpManager.instance 的方式调用 */
    val instance: HttpManager
        get() = this

    /**
     * 初始化后的 RetrofitSdk：日志开关跟随调试配置，POST 表单参数转为 JSON 请求体
     */
    private val retrofitSdk: RetrofitSdk by lazy {
        // Because this is lazy, the log flag is read once at the first createApi, and later
        // changes to it are not applied.
        RetrofitSdk.init(
            AppConfig.getInstance().getAppContext(),
            RetrofitConfig.Builder()
                .setLogEnabled(AppConfig.getInstance().isLogEnabled())
                .addInterceptor(PostParamTransformInterceptor())
                .build()
        )
    }

    /**
     * 创建（或取缓存的）Retrofit 接口
     */
    fun <T : Any> createApi(clazz: Class<T>): T {
        // The base URL is read again on each call and passed to the SDK, along with the class.
        return retrofitSdk.getOrCreateApi(AppConfig.getInstance().getBaseUrl(), clazz)
    }
}
