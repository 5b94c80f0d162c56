package com.garvarel.common.constant

/**
 * 奖励类型
 *
 * @property key 奖励明细中的奖励类型
 */
enum class RewardTypeEnum(val key: String) {
    /** 金币 */
    GOLD_COIN("gold"),
}
