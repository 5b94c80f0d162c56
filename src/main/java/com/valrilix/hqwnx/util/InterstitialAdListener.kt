/*
 * Adapts two plain callbacks to AdxPlayCallback: one runs when the ad is shown, the other when it
 * closes, whatever the rewarded flag.
 */
package com.valrilix.hqwnx.util

import adcallback.AdxPlayCallback
import com.garvarel.adx.bean.AdxInfo

class InterstitialAdListener(
    private val onAdCloseCallback: Function0<Unit>,
    private val onAdShowCallback: Function0<Unit>
) : AdxPlayCallback {
    override fun onAdShown(adxInfo: AdxInfo) {
        onAdShowCallback()
    }

    override fun onAdClosed(rewarded: Boolean) {
        onAdCloseCallback()
    }
}
