package com.garvarel.red.bean

import com.garvarel.red.constant.SuperRedStage

/**
 * 超级红包信息
 * @property id 红包任务id
 * @property sceneType 场景
 * @property stage 当前阶段
 * @property isVideoTask 是否已转为看视频任务
 * @property allowConvertVideo 是否允许转为看视频任务
 * @property remainVideoNum 剩余视频个数
 * @property experienceSeconds 需要体验的秒数
 * @property amount 红包金额（展示用）
 */
data class SuperRedInfo(
    val id: Int,
    val sceneType: String,
    val stage: SuperRedStage,
    val isVideoTask: Boolean,
    val allowConvertVideo: Boolean,
    val remainVideoNum: Int,
    val experienceSeconds: Int,
    val amount: String
)
