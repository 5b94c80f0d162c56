package com.valrilix.hqwnx.http

import com.garvarel.common.bean.AppHttpResponse
import com.garvarel.common.bean.CommonRewardVo
import retrofit2.http.POST

/**
 * 活动页接口
 */
interface HttpApiActivity {

    /**
     * 领取漂浮气泡（投喂猫粮）的奖励
     */
    @POST("activity/receive-bubble")
    suspend fun receiveDonateBubbleReward(): AppHttpResponse<CommonRewardVo>
}
