/*
 * Checks that CommonRewardVo sums and filters only the items that match the given reward type.
 */
package com.garvarel.common.bean

import com.garvarel.common.constant.RewardTypeEnum.GOLD_COIN
import org.junit.Assert.assertEquals
import org.junit.Test

class CommonRewardVoTest {

    @Test
    fun goldSumAndFilterTakeOnlyGoldItems() {
        val vo = CommonRewardVo(listOf(RewardItemVo("gold", 30), RewardItemVo("diamond", 5), RewardItemVo("gold", 70)))
        assertEquals(100, vo.sumRewardNum(GOLD_COIN))
        assertEquals(listOf(30, 70), vo.filterRewardItems(GOLD_COIN).map { it.rewardNum })
        // Here 30 + 70 gives 100 and the diamond 5 is skipped, while a list with no gold items
        // sums to 0 rather than failing.
        assertEquals(0, CommonRewardVo(listOf(RewardItemVo("diamond", 5))).sumRewardNum(GOLD_COIN))
    }
}
