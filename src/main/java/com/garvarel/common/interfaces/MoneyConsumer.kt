package com.garvarel.common.interfaces

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.garvarel.common.bean.CommonRewardVo
import com.garvarel.common.constant.VideoAdTypeEnum

/**
 * Spending gold: donating through videos and the throw-money success dialog.
 */
interface MoneyConsumer {
    fun showDonateDialog(activity: FragmentActivity)

    /**
     * Plays a reward video and shows the throw-money dialog for each gold decrease it brings.
     */
    suspend fun watchVideoToConsume(
        activity: FragmentActivity,
        adType: VideoAdTypeEnum,
        adKey: String,
        extra: String = "",
    ): CommonRewardVo?

    /**
     * Suspends until the throw-money success dialog for [num] is closed.
     */
    suspend fun showThrowSuccessDialog(context: Context, num: Int)
}
