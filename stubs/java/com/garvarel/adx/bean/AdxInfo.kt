// Stand-in for the ad SDK's shown-ad info (com.garvarel.adx, not served by any registry).
package com.garvarel.adx.bean

import com.garvarel.adx.constant.AdTypeEnum

/**
 * The ad that was shown: its type, unit and ecpm.
 */
data class AdxInfo(
    val adType: AdTypeEnum,
    val adUnitId: String,
    val ecpm: Number,
)
