package com.garvarel.withdraw.bean

/**
 * 提现账户信息，服务端返回，含提现档位
 * @property withdrawConfigVos 提现档位
 * @property isWithdrawLimited 今日是否已无提现机会
 * @property hasClockCondition 是否有打卡条件
 * @property isClockComplete 打卡是否完成
 * @property requireClockNum 需要的打卡次数
 * @property completeSuperRedNum 已完成的超级红包数
 * @property withdrawSequence 当前可提现的顺序
 */
data class WithdrawAccountInfoVo(
    val withdrawConfigVos: List<WithdrawConfigVo> = emptyList(),
    val isWithdrawLimited: Boolean = false,
    val hasClockCondition: Boolean = false,
    val isClockComplete: Boolean = false,
    val requireClockNum: Int = 0,
    val completeSuperRedNum: Int = 0,
    val withdrawSequence: Int = 0
) {
    /**
     * 是否按顺序提现：档位不限顺序，或已轮到它（之前的档位都已提现）
     */
    fun checkSequenceCorrect(config: WithdrawConfigVo): Boolean {
        return config.sequence == 0 || config.sequence <= withdrawSequence
    }
}
