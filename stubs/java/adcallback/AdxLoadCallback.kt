// Stand-in for the ad SDK's load callback (com.garvarel.adx, not served by any registry).
package adcallback

/**
 * Load result of an ad; the stand-in reports it on the main thread.
 */
interface AdxLoadCallback {
    fun onAdLoadSuccess(ecpm: Number)

    fun onAdLoadFailed(errorCode: String, errorMsg: String)
}
