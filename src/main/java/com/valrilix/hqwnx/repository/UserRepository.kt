/*
 * Keeps the current user record as JSON in DataStore under "KEY_USER_INFO" and keeps it in step
 * with the server through HttpApiUserInfo. Each network action runs through its own HttpRequest's
 * load. Its onSuccess callback either writes the returned user into the store or calls
 * requestUserInfo to fetch a fresh one. Local mutators read the record synchronously through info,
 * build a modified copy and write it back with saveUserInfo. Those mutators return without writing
 * when nothing is stored. Logout and account cancellation clear local data only after the server
 * call succeeds, then open the launcher.
 */
package com.valrilix.hqwnx.repository

import app.AppContext
import screen.ScreenUtil
import com.garvarel.basic.util.DataStoreUtil
import com.garvarel.basic.util.SharedPreferencesUtil
import com.garvarel.basic.util.getApkType
import com.garvarel.basic.util.getLanguage
import com.garvarel.basic.util.getString
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.bean.UserInfoBean
import com.garvarel.common.bean.getDefaultUserInfo
import com.garvarel.common.bean.isSuccess
import com.garvarel.common.bean.toJson
import com.garvarel.common.bean.withAchievementReward
import com.garvarel.common.bean.withEquipmentPurchase
import com.garvarel.common.bean.withGuardReward
import com.garvarel.common.bean.withVideoReward
import com.garvarel.common.database.getAppDatabase
import com.garvarel.common.http.core.HttpManager
import com.garvarel.common.http.request.createHttpRequest
import com.garvarel.common.http.request.load
import com.garvarel.common.util.AppRouter
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.http.HttpApiUserInfo
import com.valrilix.hqwnx.util.AccountState
import com.misano.lib.httpktx.request.HttpRequest
import ext.toInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import util.getClientIp
import com.garvarel.basic.util.getMacAddress
import util.getNetworkType
import toast.showToast as toast

object UserRepository {

    /**
     * The API client is created on first use, so nothing is built until a method below makes a
     * request.
     */
    private val api by lazy { HttpManager.createApi(HttpApiUserInfo::class.java) }

    /**
     * 用户信息 [DataStoreUtil]
     */
    val userInfoFlow: Flow<UserInfoBean?> by lazy {
        // Readers observe every saveUserInfo or removeData on this key; getDefaultUserInfo() is
        // passed as the fallback value.
        DataStoreUtil.getDataFlow("KEY_USER_INFO", UserInfoBean::class.java, getDefaultUserInfo())
    }

    /**
     * 获取用户信息 [DataStoreUtil]
     */
    val info: UserInfoBean?
        get() = runBlocking { DataStoreUtil.getData("KEY_USER_INFO", UserInfoBean::class.java) }

    /**
     * Each server action has its own HttpRequest property created through the createHttpRequest
     * delegate.
     */
    val registerRequest: HttpRequest by createHttpRequest()

    val startupRequest: HttpRequest by createHttpRequest()

    val userInfoRequest: HttpRequest by createHttpRequest()

    val bindWeChatRequest: HttpRequest by createHttpRequest()

    val loginRequest: HttpRequest by createHttpRequest()

    val logoutRequest: HttpRequest by createHttpRequest()

    val cancellationRequest: HttpRequest by createHttpRequest()

    val inviteRequest: HttpRequest by createHttpRequest()

    val bindPhoneRequest: HttpRequest by createHttpRequest()

    /**
     * 获取用户信息，可能返回null
     */
    suspend fun register(): UserInfoBean? {
        // A stored user short-circuits registration, so the server is only asked to register when
        // no record exists locally.
        info?.let { userInfo ->
            return userInfo
        }

        // The returned data is null when the request fails or the body carries none; the user is
        // saved only when onSuccess receives a non-null value.
        return registerRequest.load(block = { api.register() }, onSuccess = {
            if (it != null) saveUserInfo(it)
        }).getOrNull()?.data
    }

    /**
     * 绑定邀请人
     * @param clipboardContent 剪切板的内容
     */
    suspend fun bindInviteOwner(inviterCode: String?, clipboardContent: String?) {
        // After a successful inviter check the full user record is fetched again, so any
        // server-side change reaches the store.
        inviteRequest.load(block = {
            api.checkClipboard("register", inviterCode, clipboardContent)
        }, onSuccess = {
            // 更新用户信息
            requestUserInfo()
        })
    }

    /**
     * 更新用户信息，刷新用户信息
     */
    suspend fun requestUserInfo() {
        userInfoRequest.load(block = {
            api.requestUserInfo()
        }, onSuccess = {
           if(it != null) saveUserInfo(it)
        })
    }

    /**
     * 登录
     */
    suspend fun login(): Boolean {
        // No onSuccess handler is given, so login never writes the user record itself.
        val rsp = loginRequest.load(block = {
            api.login()
        }).getOrNull()

        // 处理全局错误提示
        if (rsp == null) {
            // A null response means no usable reply came back, so a generic network error is shown
            // and false is returned.
            getString(R.string.err_network).toast()
            return false
        } else if (!rsp.isSuccess()) {
            // The server replied with a failure, so its own message is shown; the return below
            // then yields false.
            rsp.msg.toast()
        }
        return rsp.isSuccess()
    }

    /**
     * 绑定微信
     */
    suspend fun bindWeChat(authCode: String?): Boolean {
        val rsp = bindWeChatRequest.load(block = {
            api.bindWeChat(authCode)
        }).getOrNull()

        // 处理全局错误提示
        if (rsp == null) {
            getString(R.string.err_network).toast()
            return false
        } else if (!rsp.isSuccess()) {
            rsp.msg.toast()
        }
        return rsp.isSuccess()
    }

    /**
     * 注销登录
     */
    suspend fun accountLogout() {
        // Local data is removed only when the server confirms logout; a failed call leaves the
        // stored user in place.
        logoutRequest.load(block = {
            api.logout()
        }, onSuccess = {
            DataStoreUtil.removeData("KEY_USER_INFO")

            AppRouter.openLauncher()
        })
    }

    /**
     * 注销账号
     */
    suspend fun accountCancellation() {
        // On success this wipes SharedPreferences, every DataStore entry and every Room table, a
        // wider clear than logout.
        cancellationRequest.load(block = {
            api.accountCancellation()
        }, onSuccess = {
            // 清除SharedPreference的字段、DataStore、Room
            AccountState.setActive(false)
            SharedPreferencesUtil.clear()
            DataStoreUtil.clearAll()
            withContext(Dispatchers.IO) {
                // Room does not allow clearAllTables on the main thread, so the clear is moved to
                // the IO dispatcher.
                val db = AppContext.get().getAppDatabase()
                db.clearAllTables()
            }
            AppRouter.openLauncher()
        })
    }

    // 记录每次打开app时间
    suspend fun recordLastStartupTime() {
        // The !! makes this throw if no application context is available yet.
        val appContext = AppContext.get()!!
        val accessWay = getNetworkType(appContext).typeName
        val mac = getMacAddress(appContext)
        val language = getLanguage()
        // Width and height are joined with an uppercase X, for example 1080 and 2400 give
        // "1080X2400".
        val resolutionRatio = "${ScreenUtil.getScreenWidth()}X${ScreenUtil.getScreenHeight()}"
        val clientIp = getClientIp(appContext)
        startupRequest.load(block = {
            api.recordLastStartupTime(accessWay, mac, language, resolutionRatio, clientIp, getApkType())
        })
    }


    /**
     * 保存用户信息 [DataStoreUtil]
     */
    fun saveUserInfo(userInfo: UserInfoBean) {
        // The JSON string written here is what both userInfoFlow and info read back.
        DataStoreUtil.putData("KEY_USER_INFO", userInfo.toJson())
    }

    /**
     * 获取用户信息 [DataStoreUtil]
     */
    fun getUserInfoOrDefault() = info ?: getDefaultUserInfo()


    fun applyAchievementReward() {
        // A null from withAchievementReward means no update, and nothing is written.
        val current = info ?: return
        val userInfo = current.withAchievementReward() ?: return
        saveUserInfo(userInfo)
    }


    fun applyVideoReward() {
        val current = info ?: return
        val userInfo = current.withVideoReward() ?: return
        saveUserInfo(userInfo)
    }


    fun applyGuardReward() {
        val current = info ?: return
        val userInfo = current.withGuardReward() ?: return
        saveUserInfo(userInfo)
    }

    /**
     * 设置沉迷状态
     */
    fun updateAddictionFlag(addictionFlag: Boolean) {
        // If the stored flag already equals the new value, the method returns without writing, so
        // observers get no extra emission.
        val flag = addictionFlag.toInt()
        val current = info ?: return
        if (current.addictionFlag == flag) return
        val copy = current.copy(addictionFlag = flag)
        saveUserInfo(copy)
    }


    fun applyEquipmentPurchase() {
        val current = info ?: return
        val userInfo = current.withEquipmentPurchase() ?: return
        saveUserInfo(userInfo)
    }


    /**
     * 增加金币
     */
    fun addGold(gold: Int) {
        val current = info ?: return
        // The amount is added with no bounds check; for example, gold 100 and addGold(-30) store
        // 70.
        val userInfo = current.copy(gold = current.gold + gold)
        saveUserInfo(userInfo)
    }


    /**
     * 应用奖励
     */
    fun applyReward(data: CommonRewardVo) {
        val current = info ?: return
        // These seven fields are replaced with the server's values rather than added to; all other
        // fields keep their stored values.
        val userInfo = current.copy(
            userLevel = data.userLevel,
            gold = data.gold,
            todayVideoNum = data.todayVideoNum,
            totalVideoNum = data.totalVideoNum,
            totalConsumeGold = data.totalConsumeGold,
            dailyClockNum = data.dailyClockNum,
            totalRightAnswer = data.totalRightAnswer
        )
        saveUserInfo(userInfo)
    }

    /**
     * 获取用户信息，未保存时为默认用户
     */
    fun getUserInfo(): UserInfoBean = getUserInfoOrDefault()

    /**
     * 注销登录 [accountLogout]
     */
    suspend fun logout() = accountLogout()

    /**
     * 保存奖励带回的用户数据 [applyReward]
     */
    fun saveReward(vo: CommonRewardVo?) {
        // A null reward is ignored and the store is left unchanged.
        vo?.let { applyReward(it) }
    }

    /**
     * 设置沉迷状态 [updateAddictionFlag]
     */
    fun setFlag(flag: Boolean) = updateAddictionFlag(flag)

    /**
     * 设置用户等级
     */
    fun setLevel(level: Int) {
        val current = info ?: return
        // Only userLevel changes; if nothing is stored, the call does nothing.
        saveUserInfo(current.copy(userLevel = level))
    }

    /**
     * 绑定手机号，成功后刷新用户信息
     */
    suspend fun bindPhone(phone: String, code: String) {
        bindPhoneRequest.load(block = {
            api.bindPhone(phone, code)
        }, onSuccess = {
            requestUserInfo()
        })
    }

    /**
     * 清除本地保存的用户信息
     */
    suspend fun clearCache() {
        // Only the user key is removed; other DataStore entries stay.
        DataStoreUtil.removeData("KEY_USER_INFO")
    }

    /**
     * 清空本地用户的金币
     */
    fun clearRewards() {
        val current = info ?: return
        // Gold is set to zero; other counters such as totalConsumeGold are kept.
        saveUserInfo(current.copy(gold = 0))
    }

    /**
     * 从服务端刷新用户状态
     */
    suspend fun refreshState() = requestUserInfo()

    /**
     * 重新开始会话：清除本地用户后重新注册
     */
    suspend fun resetSession() {
        // The cache must be cleared first, otherwise register would find the stored user and
        // return it without contacting the server.
        clearCache()
        // The registered user is saved by register itself; its return value is not used here.
        register()
    }

    /**
     * 把设备与启动信息同步给服务端 [recordLastStartupTime]
     */
    suspend fun syncUserData() = recordLastStartupTime()

}
