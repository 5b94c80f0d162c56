package com.garvarel.sign.http

import com.garvarel.common.bean.AppHttpResponse
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.sign.bean.SignInInfoVo
import retrofit2.http.POST

/**
 * 每日签到接口
 */
interface HttpApiSignIn {

    /**
     * 签到信息
     */
    @POST("sign/info")
    suspend fun loadSignInInfo(): AppHttpResponse<SignInInfoVo>

    /**
     * 签到，返回奖励
     */
    @POST("sign/sign-in")
    suspend fun signIn(): AppHttpResponse<CommonRewardVo>
}
