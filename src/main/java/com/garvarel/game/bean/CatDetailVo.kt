package com.garvarel.game.bean

/**
 * 猫咪详情，服务端返回
 *
 * [catMode]：1 招财猫（按秒产出金币），2 消费猫（按秒消耗金币）
 */
data class CatDetailVo(
    val catMode: Int = 1,
    val userLevel: Int = 0,
    /** 请求时猫咪钱包的金币数 */
    val money: Long = 0,
    /** 上一等级的配置，1级时为null */
    val previousLevelConfig: CatLevelConfigVo? = null,
    /** 当前等级的配置 */
    val currentLevelConfig: CatLevelConfigVo? = null,
) {
    /** 是否招财模式 */
    val isFortuneMode: Boolean
        get() = catMode == 1
}

/**
 * 等级配置：每秒产出与每秒消耗的金币数
 */
data class CatLevelConfigVo(
    val level: Int = 0,
    val rewardCurrencySeconds: Int = 0,
    val deductCurrencySeconds: Int = 0,
)
