package com.garvarel.common.bean

/**
 * 用户信息的判断
 */
object UserInfoUtil {

    /**
     * 是否没有用户信息（未注册，账户ID为空）
     */
    fun isUserInfoEmpty(userInfo: UserInfoBean?): Boolean = userInfo == null || userInfo.accountCode.isEmpty()

    /**
     * 是否已绑定微信
     */
    fun isWxBound(userInfo: UserInfoBean?): Boolean = userInfo?.wxBindFlag == 1

    /**
     * 是否需要上报激励视频的ECPM
     */
    fun needReportEcpm(userInfo: UserInfoBean?): Boolean = userInfo?.reportEcpmFlag == 1
}
