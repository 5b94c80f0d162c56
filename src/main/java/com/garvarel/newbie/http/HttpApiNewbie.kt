package com.garvarel.newbie.http

import com.garvarel.common.bean.AppHttpResponse
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.newbie.bean.NewDialogueVo
import retrofit2.http.POST

/**
 * 新手引导接口
 */
interface HttpApiNewbie {

    /**
     * 新手引导对话；已领过新人福利的用户返回空列表
     */
    @POST("newbie/dialogue-list")
    suspend fun loadDialogueList(): AppHttpResponse<List<NewDialogueVo>>

    /**
     * 刮奖，领取新人福利
     */
    @POST("newbie/scratch")
    suspend fun scratch(): AppHttpResponse<CommonRewardVo>
}
