// Stand-in for the ad SDK's preload parameters (com.garvarel.adx, not served by any registry).
package com.garvarel.adx.core

import com.garvarel.adx.constant.AdTypeEnum

/**
 * One ad type to preload; [onEcpm] receives the ecpm of the loaded ad.
 */
class PreloadParam(
    val adType: AdTypeEnum,
    val onEcpm: ((Number) -> Unit)? = null,
)

object PreloadParamFactory {
    fun create(adType: AdTypeEnum, onEcpm: (Number) -> Unit): PreloadParam = PreloadParam(adType, onEcpm)
}
