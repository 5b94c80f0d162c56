package com.valrilix.hqwnx.bean

/**
 * 大转盘的一个奖项
 * @param id 奖项id
 * @param rewardName 奖项名称（含数量，如 100金币）
 */
data class LuckyTurntableVo(
    val id: Int = 0,
    val rewardName: String? = null,
)
