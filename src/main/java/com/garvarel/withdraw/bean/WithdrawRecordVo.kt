package com.garvarel.withdraw.bean

/**
 * 提现记录，服务端返回
 * @property id 记录id
 * @property amount 提现金额（展示用，元）
 * @property status 0 审核中，1 已到账，2 未通过
 * @property statusName 状态文案
 * @property createTime 提现时间
 */
data class WithdrawRecordVo(
    val id: Int = 0,
    val amount: String = "",
    val status: Int = 0,
    val statusName: String = "",
    val createTime: String = ""
)
