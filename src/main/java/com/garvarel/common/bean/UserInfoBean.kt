package com.garvarel.common.bean

import com.google.gson.Gson

/**
 * 用户信息
 *
 * @property accountCode 账户ID，未注册时为空
 * @property exclusiveInviteCode 专属邀请码
 * @property registerTime 注册时间（毫秒）
 * @property gold 金币余额
 * @property userLevel 用户等级
 * @property todayVideoNum 今日观看激励视频次数
 * @property totalVideoNum 累计观看激励视频次数
 * @property totalConsumeGold 累计消耗金币
 * @property dailyClockNum 今日打卡（签到）次数
 * @property totalRightAnswer 累计答对题数
 * @property dailyReceiveFloatingNum 今日领取漂浮气泡次数
 * @property dailyLuckyTurntableCount 今日剩余免费抽奖次数
 * @property addictionFlag 青少年（防沉迷）模式：1 开启
 * @property wxBindFlag 是否已绑定微信：1 已绑定
 * @property reportEcpmFlag 是否需要上报激励视频ECPM：1 需要
 * @property achievementRewardGold 待领取的成就奖励金币
 * @property videoRewardGold 待领取的视频奖励金币
 * @property guardRewardGold 待领取的守护奖励金币
 * @property equipmentPrice 待购买装备的价格（金币）
 */
data class UserInfoBean(
    val accountCode: String = "",
    val nickname: String? = null,
    val headAvatar: String? = null,
    val exclusiveInviteCode: String = "",
    val registerTime: Long = 0L,
    val gold: Int = 0,
    val userLevel: Int = 1,
    val todayVideoNum: Int = 0,
    val totalVideoNum: Int = 0,
    val totalConsumeGold: Int = 0,
    val dailyClockNum: Int = 0,
    val totalRightAnswer: Int = 0,
    val dailyReceiveFloatingNum: Int = 0,
    val dailyLuckyTurntableCount: Int = 0,
    val addictionFlag: Int = 0,
    val wxBindFlag: Int = 0,
    val reportEcpmFlag: Int = 0,
    val achievementRewardGold: Int = 0,
    val videoRewardGold: Int = 0,
    val guardRewardGold: Int = 0,
    val equipmentPrice: Int = 0,
)

/**
 * 未保存用户信息时使用的默认用户
 */
fun getDefaultUserInfo(): UserInfoBean = UserInfoBean()

/**
 * 转为 JSON 字符串
 */
fun UserInfoBean.toJson(): String = Gson().toJson(this)

/**
 * 领取待领取的成就奖励，没有待领取的奖励时返回 null
 */
fun UserInfoBean.withAchievementReward(): UserInfoBean? {
    if (achievementRewardGold <= 0) return null
    return copy(gold = gold + achievementRewardGold, achievementRewardGold = 0)
}

/**
 * 领取待领取的视频奖励，没有待领取的奖励时返回 null
 */
fun UserInfoBean.withVideoReward(): UserInfoBean? {
    if (videoRewardGold <= 0) return null
    return copy(gold = gold + videoRewardGold, videoRewardGold = 0)
}

/**
 * 领取待领取的守护奖励，没有待领取的奖励时返回 null
 */
fun UserInfoBean.withGuardReward(): UserInfoBean? {
    if (guardRewardGold <= 0) return null
    return copy(gold = gold + guardRewardGold, guardRewardGold = 0)
}

/**
 * 用金币购买装备，没有待购买的装备或金币不足时返回 null
 */
fun UserInfoBean.withEquipmentPurchase(): UserInfoBean? {
    if (equipmentPrice <= 0 || gold < equipmentPrice) return null
    return copy(gold = gold - equipmentPrice, totalConsumeGold = totalConsumeGold + equipmentPrice, equipmentPrice = 0)
}
