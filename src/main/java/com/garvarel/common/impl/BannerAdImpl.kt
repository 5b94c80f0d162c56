/*
 * Passes banner display requests straight to the shared ad provider's native ad call, forwarding
 * the owner, activity, container and key unchanged.
 */
package com.garvarel.common.impl

import android.app.Activity
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.garvarel.common.interfaces.AdSdkProvider
import ads.AdViewCallback

class BannerAdImpl : AdViewCallback {
    override fun showAd(owner: LifecycleOwner, activity: Activity, container: ViewGroup, adKey: String) {
        AdSdkProvider.getInstance().showNativeAd(owner,activity,container,adKey)
    }

}
