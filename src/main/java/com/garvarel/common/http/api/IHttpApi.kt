package com.garvarel.common.http.api

import com.garvarel.common.bean.AppHttpResponse
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.GlobalInfoVo
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 公共接口
 */
interface IHttpApi {

    /**
     * 上报本次在前台的时长（秒）
     */
    @FormUrlEncoded
    @POST("common/exit-app")
    suspend fun exitApp(@Field("foregroundSeconds") foregroundSeconds: Int): AppHttpResponse<Any?>

    /**
     * 全局信息（全局配置列表）
     */
    @POST("common/global-info")
    suspend fun loadGlobalInfo(): AppHttpResponse<GlobalInfoVo?>

    /**
     * 上传文件，返回文件地址
     */
    @POST("common/upload-file")
    suspend fun uploadFile(@Body body: MultipartBody): AppHttpResponse<String>

    /**
     * 上报用户行为
     *
     * @param behavior 行为类型
     * @param remark 备注
     */
    @FormUrlEncoded
    @POST("common/user-behavior")
    suspend fun userBehavior(@Field("behavior") behavior: Int, @Field("remark") remark: String): AppHttpResponse<Any?>

    /**
     * 看完激励视频，领取奖励
     *
     * @param type 观看场景 [com.garvarel.common.constant.VideoAdTypeEnum.type]
     * @param ecpm 广告的ECPM
     * @param remark 备注
     */
    @FormUrlEncoded
    @POST("common/watch-video")
    suspend fun watchVideo(
        @Field("type") type: Int,
        @Field("ecpm") ecpm: String,
        @Field("remark") remark: String
    ): AppHttpResponse<CommonRewardVo?>
}
