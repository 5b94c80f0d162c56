/*
 * Supplies this app's AppKit values: a fixed debug flag, a base URL, a release flag and the
 * running Application. Every value except the Application is computed lazily once, then returned
 * unchanged on each later call.
 */
package com.valrilix.hqwnx.impl

import android.app.Application
import com.garvarel.basic.base.BaseApplication
import com.garvarel.common.constant.AppConstant
import ext.choose
import kit.AppKit

class AppKitImpl : AppKit {
    private val debuggable: Boolean by lazy {
        false
    }

    /**
     * Resolved on the first getBaseUrl call from AppConstant.isProductEnvironment(), so later
     * environment changes are not seen.
     */
    private val appHttp: String by lazy {
        choose(AppConstant.isProductEnvironment(), "https://api.example/", "http://test-api.example/")
    }

    private val isReleaseType: Boolean by lazy {
        listOf("release").contains("release")
    }

    private val isProductionType: Boolean by lazy {
        listOf("preview", "release").contains("release")
    }

    override fun isDebuggable(): Boolean = debuggable

    override fun getBaseUrl(): String = appHttp

    override fun isRelease(): Boolean = isReleaseType

    override fun getApplication(): Application = BaseApplication.getApp()
}
