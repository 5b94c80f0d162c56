package com.garvarel.red.bean

/**
 * 服务端返回的超级红包数据，由 SuperRedConverter 转为 [SuperRedInfo]
 * @property id 红包任务id
 * @property stage 阶段值，见 SuperRedStage.code
 * @property videoFlag 1：已转为看视频任务
 * @property allowConvertVideo 1：允许转为看视频任务
 * @property remainVideoNum 剩余视频个数
 * @property experienceSeconds 需要体验的秒数
 * @property amount 红包金额（分）
 */
data class SuperRedVo(
    val id: Int = 0,
    val stage: Int = 0,
    val videoFlag: Int = 0,
    val allowConvertVideo: Int = 0,
    val remainVideoNum: Int = 0,
    val experienceSeconds: Int = 0,
    val amount: Int = 0
)
