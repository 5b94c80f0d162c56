package com.valrilix.hqwnx.http

import com.garvarel.common.bean.AppHttpResponse
import com.garvarel.common.bean.UserInfoBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 用户信息接口
 */
interface HttpApiUserInfo {

    /**
     * 注册（游客账号），返回用户信息
     */
    @POST("user/register")
    suspend fun register(): AppHttpResponse<UserInfoBean>

    /**
     * 绑定邀请人
     * @param scene 场景，如 register
     * @param inviterCode 邀请码
     * @param clipboardContent 剪切板的内容
     */
    @FormUrlEncoded
    @POST("user/check-clipboard")
    suspend fun checkClipboard(
        @Field("scene") scene: String,
        @Field("inviterCode") inviterCode: String?,
        @Field("clipboardContent") clipboardContent: String?,
    ): AppHttpResponse<Any>

    /**
     * 用户信息
     */
    @POST("user/info")
    suspend fun requestUserInfo(): AppHttpResponse<UserInfoBean>

    /**
     * 登录
     */
    @POST("user/login")
    suspend fun login(): AppHttpResponse<UserInfoBean>

    /**
     * 绑定微信
     * @param code 微信授权码
     */
    @FormUrlEncoded
    @POST("user/bind-wechat")
    suspend fun bindWeChat(@Field("code") code: String?): AppHttpResponse<Any>

    /**
     * 绑定手机号
     */
    @FormUrlEncoded
    @POST("user/bind-phone")
    suspend fun bindPhone(@Field("phone") phone: String, @Field("code") code: String): AppHttpResponse<Any>

    /**
     * 注销登录
     */
    @POST("user/logout")
    suspend fun logout(): AppHttpResponse<Any>

    /**
     * 注销账号
     */
    @POST("user/cancellation")
    suspend fun accountCancellation(): AppHttpResponse<Any>

    /**
     * 记录打开app的时间与设备环境
     */
    @FormUrlEncoded
    @POST("user/startup")
    suspend fun recordLastStartupTime(
        @Field("accessWay") accessWay: String?,
        @Field("mac") mac: String?,
        @Field("language") language: String?,
        @Field("resolutionRatio") resolutionRatio: String,
        @Field("clientIp") clientIp: String?,
        @Field("apkType") apkType: Any?,
    ): AppHttpResponse<Any>
}
