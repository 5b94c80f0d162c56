package com.garvarel.common.interfaces

import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.UserInfoBean
import kotlinx.coroutines.flow.Flow

/**
 * The user's account and cached user info, as the app implements it (UserInfoCore).
 */
interface RewardCache {
    suspend fun accountCancellation()

    suspend fun bindPhone(bindPhone: String, code: String)

    suspend fun bindWeChat(code: String): Boolean

    suspend fun clearCache()

    suspend fun clearRewards()

    fun getNickname(): String?

    fun getTotalConsumeGold(): Int

    /**
     * The stored user info, or the default user when none is stored.
     */
    fun getUserInfo(): UserInfoBean

    /**
     * Emits the stored user info and again on every change.
     */
    fun observeUserInfo(): Flow<UserInfoBean>

    fun getUserLevel(): Int

    suspend fun login(): Boolean

    suspend fun logout()

    suspend fun refreshState()

    suspend fun register(): Boolean

    /**
     * Requests the user info from the server and stores it.
     */
    suspend fun requestUserInfo()

    suspend fun resetSession()

    /**
     * Applies the totals a reward response carries to the stored user info.
     */
    suspend fun saveReward(vo: CommonRewardVo?)

    /**
     * Stores the teenager (addiction) flag.
     */
    suspend fun setFlag(flag: Boolean)

    suspend fun setLevel(level: Int)

    suspend fun syncUserData()
}
