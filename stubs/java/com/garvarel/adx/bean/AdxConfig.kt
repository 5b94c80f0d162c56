// Stand-in for the ad SDK's configuration (com.garvarel.adx, not served by any registry).
package com.garvarel.adx.bean

/**
 * SDK settings. The providers are read each time the SDK needs the value.
 * [mode]: [MODE_AUDIT] means the app is under review (no ads), anything else is normal.
 */
class AdxConfig private constructor(builder: Builder) {
    val debug = builder.debug
    val channel = builder.channel
    val mpAppId = builder.mpAppId
    val publicKeyProvider = builder.publicKeyProvider
    val mediationPlatform = builder.mediationPlatform
    val appName = builder.appName
    val wechatAppId = builder.wechatAppId
    val splashForbidProvider = builder.splashForbidProvider
    val timeout = builder.timeout
    val accountCodeProvider = builder.accountCodeProvider
    val registerTimeProvider = builder.registerTimeProvider
    val deviceInfoProvider = builder.deviceInfoProvider
    val oaidProvider = builder.oaidProvider
    val androidIdProvider = builder.androidIdProvider
    val mode = builder.mode
    val reportInfoSdkPlatform = builder.reportInfoSdkPlatform
    val reportInfoPlatformVersion = builder.reportInfoPlatformVersion

    class Builder {
        internal var debug = false
        internal var channel: String? = null
        internal var mpAppId = 0
        internal var publicKeyProvider: () -> String = { "" }
        internal var mediationPlatform = ""
        internal var appName = ""
        internal var wechatAppId = ""
        internal var splashForbidProvider: () -> Boolean = { false }
        internal var timeout = 0L
        internal var accountCodeProvider: () -> Any? = { null }
        internal var registerTimeProvider: () -> Any? = { null }
        internal var deviceInfoProvider: () -> Any? = { null }
        internal var oaidProvider: () -> String? = { null }
        internal var androidIdProvider: () -> String? = { null }
        internal var mode = MODE_NORMAL
        internal var reportInfoSdkPlatform = 0
        internal var reportInfoPlatformVersion = ""

        fun setDebug(debug: Boolean) = apply { this.debug = debug }
        fun setChannel(channel: String?) = apply { this.channel = channel }
        fun setMpAppId(mpAppId: Int) = apply { this.mpAppId = mpAppId }
        fun setPublicKeyProvider(provider: () -> String) = apply { publicKeyProvider = provider }
        fun setMediationPlatform(platform: String) = apply { mediationPlatform = platform }
        fun setAppName(appName: String) = apply { this.appName = appName }
        fun setWechatAppId(wechatAppId: String) = apply { this.wechatAppId = wechatAppId }
        fun setSplashForbidProvider(provider: () -> Boolean) = apply { splashForbidProvider = provider }
        fun setTimeout(timeout: Long) = apply { this.timeout = timeout }
        fun setAccountCodeProvider(provider: () -> Any?) = apply { accountCodeProvider = provider }
        fun setRegisterTimeProvider(provider: () -> Any?) = apply { registerTimeProvider = provider }
        fun setDeviceInfoProvider(provider: () -> Any?) = apply { deviceInfoProvider = provider }
        fun setOaidProvider(provider: () -> String?) = apply { oaidProvider = provider }
        fun setAndroidIdProvider(provider: () -> String?) = apply { androidIdProvider = provider }
        fun setMode(mode: Int) = apply { this.mode = mode }
        fun setReportInfo(reportInfoSdkPlatform: Int, reportInfoPlatformVersion: String) = apply {
            this.reportInfoSdkPlatform = reportInfoSdkPlatform
            this.reportInfoPlatformVersion = reportInfoPlatformVersion
        }

        fun build() = AdxConfig(this)
    }

    companion object {
        const val MODE_AUDIT = 0
        const val MODE_NORMAL = 1
    }
}
