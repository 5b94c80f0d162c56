package com.garvarel.teenager.http

import com.garvarel.common.bean.AppHttpResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 青少年模式接口
 */
interface HttpApiTeenager {

    /**
     * 开启青少年模式，同时设置密码
     */
    @FormUrlEncoded
    @POST("teenager/turn-on")
    suspend fun turnOn(@Field("password") password: String): AppHttpResponse<Any>

    /**
     * 关闭青少年模式
     * @return data：1 密码正确且已关闭，0 密码错误
     */
    @FormUrlEncoded
    @POST("teenager/turn-off")
    suspend fun turnOff(@Field("password") password: String): AppHttpResponse<Int>
}
