/*
 * Implements RewardCache by forwarding every call to the UserRepository singleton, so all account,
 * reward and session state lives there. Suspending operations pass straight through. The
 * synchronous getters each call getUserInfo anew, so two getters called in a row may read
 * different snapshots if the repository updates between them. observeUserInfo hands out one shared
 * flow that is built lazily.
 */
package com.valrilix.hqwnx.impl

import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.UserInfoBean
import com.garvarel.common.interfaces.RewardCache
import com.valrilix.hqwnx.repository.UserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

class UserInfoCore : RewardCache {
    /**
     * Built on the first observeUserInfo call and reused afterwards; filterNotNull means
     * collectors receive nothing until the repository emits a non-null user.
     */
    private val userInfoFlow: Flow<UserInfoBean> by lazy {
        UserRepository.userInfoFlow.filterNotNull()
    }

    override suspend fun accountCancellation() {
        return UserRepository.accountCancellation()
    }

    override suspend fun bindPhone(bindPhone: String, code: String) {
        return UserRepository.bindPhone(bindPhone, code)
    }

    override suspend fun bindWeChat(code: String): Boolean {
        return UserRepository.bindWeChat(code)
    }

    override suspend fun clearCache() {
        return UserRepository.clearCache()
    }

    override suspend fun clearRewards() {
        return UserRepository.clearRewards()
    }

    override fun getNickname(): String? {
        return getUserInfo().nickname
    }

    /**
     * Reads the current snapshot, just as getNickname and getUserLevel do.
     */
    override fun getTotalConsumeGold(): Int {
        return getUserInfo().totalConsumeGold
    }

    override fun getUserInfo(): UserInfoBean {
        return UserRepository.getUserInfo()
    }

    override fun observeUserInfo(): Flow<UserInfoBean> {
        return userInfoFlow
    }

    override fun getUserLevel(): Int {
        return getUserInfo().userLevel
    }

    override suspend fun login(): Boolean {
        return UserRepository.login()
    }

    override suspend fun logout() {
        return UserRepository.logout()
    }

    override suspend fun refreshState() {
        return UserRepository.refreshState()
    }

    /**
     * The repository result is reduced to a flag: any non-null value gives true, and null gives
     * false.
     */
    override suspend fun register(): Boolean {
        return UserRepository.register() != null
    }

    override suspend fun requestUserInfo() {
        return UserRepository.requestUserInfo()
    }

    override suspend fun resetSession() {
        return UserRepository.resetSession()
    }

    override suspend fun saveReward(vo: CommonRewardVo?) {
        return UserRepository.saveReward(vo)
    }

    override suspend fun setFlag(flag: Boolean) {
        return UserRepository.setFlag(flag)
    }

    override suspend fun setLevel(level: Int) {
        return UserRepository.setLevel(level)
    }

    override suspend fun syncUserData() {
        return UserRepository.syncUserData()
    }
}
