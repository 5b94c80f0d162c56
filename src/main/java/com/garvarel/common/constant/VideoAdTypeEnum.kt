package com.garvarel.common.constant

/**
 * 激励视频的观看场景，上报观看结果时告知服务端
 *
 * @property type 场景类型
 */
enum class VideoAdTypeEnum(val type: Int) {
    /** 每日签到（打卡） */
    DAILY_CLOCK(1),

    /** 每日任务 */
    DAILY_TASK(2),

    /** 捐赠（喂猫）循环 */
    DONATE(3),

    /** 捐赠气泡 */
    DONATE_BUBBLE(4),

    /** 撒钱 */
    THROW_MONEY(5),

    /** 切换猫咪模式 */
    TOGGLE_CAT_MODE(6),

    /** 幸运转盘 */
    TURNTABLE(7),

    /** 提现前置视频 */
    WITHDRAW_PREPOSE_VIDEO(8),

    /** 超级红包：看视频任务 */
    SUPER_RED_WATCH_VIDEO(9),

    /** 超级红包：下载视频完成 */
    SUPER_RED_DOWNLOAD_VIDEO_COMPLETE(10),

    /** 无操作时自动播放 */
    NO_OPERATION(11),
}
