/*
 * Extension functions on a reward result that filter or total its items by type key, save it to
 * the user cache, and post a blessing event when the gold balance is low. updateCache runs
 * saveReward first and checks the trigger only after it returns. The threshold comes from the
 * first value of the blessing config.
 */
package com.garvarel.common.bean

import com.garvarel.basic.base.BaseEvent
import com.garvarel.basic.base.EventBus
import com.garvarel.common.constant.RewardTypeEnum
import com.garvarel.common.interfaces.UserInfoManager
import config.AppConfig

/**
 * 是否触发祈福
 */
fun CommonRewardVo.checkBlessingTrigger() {
    val blessingTriggerNum = AppConfig.getInstance().getBlessingConfig().first
    // Uses <=, so a balance equal to the threshold also triggers: with threshold 100, gold 100
    // posts the event and gold 101 does not. The event is posted on every call that meets the
    // condition.
    if (gold <= blessingTriggerNum) {
        EventBus.post(TriggerBlessingRewardEvent())
    }
}

/**
 * 过滤出对应的奖励数组
 */
fun CommonRewardVo.filterRewardItems(rewardType: RewardTypeEnum): List<RewardItemVo> {
    return rewardItemVos.filter { it.rewardKey == rewardType.key }
}

/**
 * 过滤出奖励的总数量
 */
fun CommonRewardVo.sumRewardNum(rewardType: RewardTypeEnum): Int {
    // Returns 0 when no item matches. Items flagged isDecreaseReward are added with their stored
    // rewardNum like any other item.
    return rewardItemVos.filter { it.rewardKey == rewardType.key }.sumOf { it.rewardNum }

}

/**
 * 刷新本地的缓存
 */
suspend fun CommonRewardVo.updateCache() {
    UserInfoManager.getInstance().saveReward(this)
    checkBlessingTrigger()
}

/**
 * 通用奖励结果：奖励明细，以及领取后用户的最新统计（服务端的总数）
 *
 * @property rewardItemVos 奖励明细
 * @property gold 领取后的金币余额
 * @property withdrawCheckFlag 提现结果：1 表示需要审核
 * @property remark 备注，例如提现金额（分）
 */
data class CommonRewardVo(
    val rewardItemVos: List<RewardItemVo> = emptyList(),
    val gold: Int = 0,
    val userLevel: Int = 1,
    val todayVideoNum: Int = 0,
    val totalVideoNum: Int = 0,
    val totalConsumeGold: Int = 0,
    val dailyClockNum: Int = 0,
    val totalRightAnswer: Int = 0,
    val withdrawCheckFlag: Int = 0,
    val remark: String? = null,
)

/**
 * 单项奖励
 *
 * @property rewardKey 奖励类型，对应 [RewardTypeEnum.key]
 * @property rewardNum 奖励数量
 * @property isDecreaseReward 是否为扣减（例如撒钱消耗的金币）
 */
data class RewardItemVo(
    val rewardKey: String = "",
    val rewardNum: Int = 0,
    val isDecreaseReward: Boolean = false,
)

/**
 * 触发祈福福利的事件
 */
class TriggerBlessingRewardEvent : BaseEvent<Unit>()
