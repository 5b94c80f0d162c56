package com.valrilix.hqwnx.http

import com.garvarel.common.bean.AppHttpResponse
import com.garvarel.common.bean.CommonRewardVo
import com.valrilix.hqwnx.bean.LuckyTurntableVo
import com.valrilix.hqwnx.bean.RuleContentVo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 大转盘接口
 */
interface HttpApiTurntable {

    /**
     * 转盘配置（各个奖项）
     */
    @POST("turntable/config")
    suspend fun loadTurntableConfig(): AppHttpResponse<List<LuckyTurntableVo>>

    /**
     * 规则内容
     * @param type 规则类型，3 为大转盘
     */
    @FormUrlEncoded
    @POST("turntable/rule")
    suspend fun loadRuleContent(@Field("type") type: Int): AppHttpResponse<RuleContentVo>

    /**
     * 抽奖，奖励的 remark 为抽中奖项的下标
     */
    @POST("turntable/draw")
    suspend fun launchTurntableLotteryDraw(): AppHttpResponse<CommonRewardVo>
}
