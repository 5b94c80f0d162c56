// Stand-in for the ad SDK's play callback (com.garvarel.adx, not served by any registry).
package adcallback

import com.garvarel.adx.bean.AdxInfo

/**
 * Play events of an ad; the stand-in reports them on the main thread. Only onAdClosed must be handled.
 */
interface AdxPlayCallback {
    fun onAdShown(adxInfo: AdxInfo) {}

    fun onAdClicked(adxInfo: AdxInfo) {}

    /** [code] is always an integer in text form. */
    fun onAdError(code: String, msg: String) {}

    fun onAdClosed(rewarded: Boolean)
}
