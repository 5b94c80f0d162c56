package com.garvarel.red.constant

/**
 * 超级红包阶段，按声明顺序递进，可用 `>=` 比较
 * @property code 服务端的阶段值
 */
enum class SuperRedStage(val code: Int) {
    // 看视频（下载类广告或激励视频）
    VIDEO_AD(0),

    // 体验已安装的app
    EXPERIENCE(1),

    // 可领取
    AVAILABLE(2),

    // 已完成
    COMPLETE(3);

    companion object {
        /**
         * An unknown code counts as COMPLETE, so the dialog only offers to close.
         */
        fun ofCode(code: Int): SuperRedStage = entries.firstOrNull { it.code == code } ?: COMPLETE
    }
}
