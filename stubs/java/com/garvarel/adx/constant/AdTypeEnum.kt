// Stand-in for the ad SDK's ad types (com.garvarel.adx, not served by any registry).
package com.garvarel.adx.constant

enum class AdTypeEnum {
    SPLASH,
    INTERSTITIAL,
    REWARD_VIDEO,
    BANNER,
    NATIVE_AD,
}
