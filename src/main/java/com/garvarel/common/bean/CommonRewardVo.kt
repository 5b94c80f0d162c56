package com.garvarel.common.bean

import com.garvarel.basic.base.EventBus
import com.garvarel.common.constant.RewardTypeEnum
import com.garvarel.common.interfaces.UserInfoManager
import config.AppConfig

/**
 * 是否触发祈福
 */
fun CommonRewardVo.checkBlessingTrigger() {
    // The first value of the blessing config is the gold threshold.
    val blessingTriggerNum = AppConfig.getInstance().getBlessingConfig().first
    // Equal counts too: gold exactly at the threshold still posts the event.
    if (gold <= blessingTriggerNum) {
        EventBus.post(TriggerBlessingRewardEvent())
    }
}

/**
 * 过滤出对应的奖励数组
 */
fun CommonRewardVo.filterRewardItems(rewardType: RewardTypeEnum): List<RewardItemVo> {
    val filterList = rewardItemVos.filter { it.rewardKey == rewardType.key }
    return filterList
}

/**
 * 过滤出奖励的总数量
 */
fun CommonRewardVo.sumRewardNum(rewardType: RewardTypeEnum): Int {
    val filterList = rewardItemVos.filter { it.rewardKey == rewardType.key }
    // Sums 0 when no item matches the type.
    return filterList.sumOf { it.rewardNum }

}

/**
 * 刷新本地的缓存
 */
suspend fun CommonRewardVo.updateCache() {
    UserInfoManager.getRewardCache().update(this)
    // Runs after the cache update, so the check follows the stored reward.
    checkBlessingTrigger()
}
