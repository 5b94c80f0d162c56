// Stand-in for the ad SDK's view-ad hook (com.garvarel.adx, not served by any registry).
package ads

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner

/**
 * Shows a view ad (banner) inside [container].
 */
interface AdViewCallback {
    fun showAd(owner: LifecycleOwner, activity: Activity, container: ViewGroup, adKey: String)
}
