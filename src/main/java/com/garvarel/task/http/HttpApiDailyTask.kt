package com.garvarel.task.http

import com.garvarel.common.bean.AppHttpResponse
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.task.bean.DailyTaskVo
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 每日任务接口
 */
interface HttpApiDailyTask {

    /**
     * 每日任务列表
     */
    @POST("task/daily-list")
    suspend fun loadDailyTaskList(): AppHttpResponse<List<DailyTaskVo>>

    /**
     * 领取每日任务奖励
     * @param taskType 任务类型 [com.garvarel.task.bean.DailyTaskType.type]
     */
    @FormUrlEncoded
    @POST("task/receive-reward")
    suspend fun receiveDailyTaskReward(@Field("taskType") taskType: Int): AppHttpResponse<CommonRewardVo>
}
