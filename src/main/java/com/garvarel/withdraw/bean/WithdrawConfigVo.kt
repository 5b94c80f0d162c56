package com.garvarel.withdraw.bean

/**
 * 提现档位配置，服务端返回
 * @property id 档位id
 * @property withdrawAmount 提现金额（分）
 * @property withdrawAmountDisplay 提现金额（展示用，元）
 * @property sequence 提现顺序，0 表示不限顺序
 * @property isLimited 档位是否已无提现机会
 * @property hasConsumeGoldCondition 是否有消耗金币条件
 * @property requireCurrencyNum 需要消耗的金币数
 * @property hasVideoAdNumCondition 是否有今日看视频条件
 * @property requireTodayVideoNum 今日需要看的视频数
 * @property hasSuperRedCondition 是否有超级红包条件
 * @property requireSuperRedNum 需要完成的超级红包数
 * @property hasLevelCondition 是否有等级条件
 * @property requireLevelNum 需要的等级
 */
data class WithdrawConfigVo(
    val id: Int = 0,
    val withdrawAmount: Int = 0,
    val withdrawAmountDisplay: String = "",
    val sequence: Int = 0,
    val isLimited: Boolean = false,
    val hasConsumeGoldCondition: Boolean = false,
    val requireCurrencyNum: Int = 0,
    val hasVideoAdNumCondition: Boolean = false,
    val requireTodayVideoNum: Int = 0,
    val hasSuperRedCondition: Boolean = false,
    val requireSuperRedNum: Int = 0,
    val hasLevelCondition: Boolean = false,
    val requireLevelNum: Int = 0
)
