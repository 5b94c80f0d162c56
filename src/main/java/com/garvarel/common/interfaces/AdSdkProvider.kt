package com.garvarel.common.interfaces

/**
 * Hands out the [IAdSdkCore] the app registers at start.
 */
object AdSdkProvider {
    private lateinit var core: IAdSdkCore

    fun register(adSdkCore: IAdSdkCore) {
        core = adSdkCore
    }

    fun getInstance(): IAdSdkCore = core
}
