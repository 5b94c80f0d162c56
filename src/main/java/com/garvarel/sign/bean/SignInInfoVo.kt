/*
 * Server sign-in state. isSignedIn treats only a flag of 1 as signed in and any other value as not
 * signed in.
 */
package com.garvarel.sign.bean

/**
 * 签到信息；[signInFlag] 为1表示今日已签到
 */
data class SignInInfoVo(
    val signInFlag: Int = 0,
    /** 已连续签到天数 */
    val signInDays: Int = 0,
    /** 今日签到可得的金币数 */
    val rewardNum: Int = 0,
) {
    val isSignedIn: Boolean
        get() = signInFlag == 1
}
