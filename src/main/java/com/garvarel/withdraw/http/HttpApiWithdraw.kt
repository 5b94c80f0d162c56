package com.garvarel.withdraw.http

import com.garvarel.common.bean.AppHttpResponse
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.withdraw.bean.WithdrawAccountInfoVo
import com.garvarel.withdraw.bean.WithdrawRecordVo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 提现接口
 */
interface HttpApiWithdraw {

    /**
     * 提现账户信息（含提现档位）
     */
    @POST("withdraw/config")
    suspend fun loadWithdrawConfig(): AppHttpResponse<WithdrawAccountInfoVo>

    /**
     * 提现记录，page 从1开始
     */
    @FormUrlEncoded
    @POST("withdraw/record-list")
    suspend fun loadRecordList(
        @Field("page") page: Int,
        @Field("pageSize") pageSize: Int
    ): AppHttpResponse<List<WithdrawRecordVo>>

    /**
     * 提交提现
     * @param id 档位id
     * @param amount 提现前视频给出的金额（分），没有为0
     */
    @FormUrlEncoded
    @POST("withdraw/submit")
    suspend fun submitWithdraw(
        @Field("id") id: Int,
        @Field("amount") amount: Int
    ): AppHttpResponse<CommonRewardVo>

    /**
     * 提现规则（富文本）
     */
    @POST("withdraw/rule")
    suspend fun loadRuleText(): AppHttpResponse<String>
}
