package com.garvarel.common.interfaces

/**
 * Hands out the [RewardCache] the app registers at start.
 */
object UserInfoManager {
    private lateinit var rewardCache: RewardCache

    fun register(cache: RewardCache) {
        rewardCache = cache
    }

    fun getInstance(): RewardCache = rewardCache
}
