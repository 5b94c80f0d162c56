package com.garvarel.common.interfaces

/**
 * Hands out the [RewardCheckService] the app registers at start.
 */
object RewardCheckServiceHolder {
    private lateinit var service: RewardCheckService

    fun register(rewardCheckService: RewardCheckService) {
        service = rewardCheckService
    }

    fun getInstance(): RewardCheckService = service
}
