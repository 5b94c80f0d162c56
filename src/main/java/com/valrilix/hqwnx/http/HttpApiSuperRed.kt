package com.valrilix.hqwnx.http

import com.garvarel.common.bean.AppHttpResponse
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.red.bean.SuperRedVo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 超级红包接口
 */
interface HttpApiSuperRed {

    /**
     * 加载场景的超级红包信息
     * @param sceneType 场景 [com.garvarel.common.constant.SuperRedSceneEnum.code]
     */
    @FormUrlEncoded
    @POST("super-red/info")
    suspend fun loadRedInfo(
        @Field("sceneType") sceneType: Int,
        @Field("remark") remark: String,
    ): AppHttpResponse<SuperRedVo>

    /**
     * 上报当前阶段完成
     */
    @FormUrlEncoded
    @POST("super-red/report")
    suspend fun report(
        @Field("sceneType") sceneType: Int,
        @Field("remark") remark: String,
    ): AppHttpResponse<Any>

    /**
     * 领取超级红包奖励
     */
    @FormUrlEncoded
    @POST("super-red/receive")
    suspend fun receive(
        @Field("sceneType") sceneType: Int,
        @Field("remark") remark: String,
    ): AppHttpResponse<CommonRewardVo>

    /**
     * 上报用户行为，5：超级红包转为看视频任务，remark 为红包id
     */
    @FormUrlEncoded
    @POST("user/behavior")
    suspend fun userBehavior(
        @Field("behavior") behavior: Int,
        @Field("remark") remark: String,
    ): AppHttpResponse<Any>
}
