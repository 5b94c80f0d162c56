/*
 * Builds device identity strings. An identifier is read from shared preferences or generated and
 * stored. The ROM type is parsed once from build.prop and cached. Both the description and the
 * encoded JSON combine Build fields with these two values.
 */
package com.garvarel.basic.util

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.LocaleList
import com.misano.lib.ktx.text.encode
import identity.DeviceIdGenerator
import java.io.File
import java.io.FileInputStream
import java.net.NetworkInterface
import java.util.Collections
import java.util.Properties
import java.util.UUID
import org.json.JSONObject

/**
 * 自定义设备标识符
 * 规则：
 * 1.优先读取本地保存的标识
 * 2.若没有，生成新的标识并保存到本地
 *
 */
fun getAndroidId(): String {
    //优先从本地获取
    var androidId: String? = SharedPreferencesUtil.getString("KEY_ANDROID_ID")
    // A stored empty string counts as missing, so a new identifier gets generated.
    if (androidId?.isEmpty() == true) {
        androidId = null
    }
    if (null == androidId) {
        synchronized("KEY_ANDROID_ID"::class) {
            androidId = DeviceIdGenerator.generate()
            SharedPreferencesUtil.putString("KEY_ANDROID_ID", androidId!!)
        }
    }
    return androidId ?: ""
}

fun getDeviceInfo(): String {
    return toJsonString()
}

/**
 * 设备描述
 * @return String
 */
fun getDeviceDescription(): String {
    // The empty literal binds to the plus chain, so the result reads
    // brand:B,model:M,release:R,manufacturer:ROM,serial:S,androidId:A.
    return "brand:" + android.os.Build.BRAND + ""
        .plus(",model:" + android.os.Build.MODEL)
        .plus(",release:" + android.os.Build.VERSION.RELEASE)
        .plus(",manufacturer:" + getRomType())
        .plus(",serial:" + android.os.Build.SERIAL)
        .plus(",androidId:" + getAndroidId())
}

fun getLocaleTag(): String {

    // Only the first default locale is used, e.g. en-US, or en- when the country is empty.
    val locale = LocaleList.getDefault().get(0)
    return locale.language + "-" + locale.country
}

fun getMacAddress(context: Context): String {
    var macAddress: String = ""

    // A missing WifiManager returns the empty string at once, and any thrown exception also leaves
    // it empty.
    try {
        val wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as? WifiManager ?: return macAddress
        val wifiInfo = wifiManager.connectionInfo
        macAddress = wifiInfo?.macAddress ?: ""
    } catch (e: Exception) {
    }

    // 系统返回默认占位地址时，改从wlan0网卡读取
    if (macAddress == "02:00:00:00:00:00") {
        try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (networkInterface in interfaces) {
                // Only wlan0 is checked; its bytes become uppercase two-digit hex joined by
                // colons, and a null address gives the empty string.
                if (networkInterface.name == "wlan0") {
                    return networkInterface.hardwareAddress?.joinToString(":") { String.format("%02X", it) }
                        ?: ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The placeholder itself comes back when no wlan0 exists or the lookup throws.
    return macAddress
}

/**
 * 生成去掉"-"的UUID字符串
 * @return String
 */
fun generateUuid(): String {
    return UUID.randomUUID().toString().replace("-", "")
}

/**
 * 获取ROM类型
 * 统一读取 rom类型
 */
fun getRomType(): String {
    return romTypeLazy.value

}

/**
 * Evaluated on the first getRomType call and reused afterwards; an unreadable build.prop leaves
 * properties empty, so the result becomes Build.MANUFACTURER.
 */
private val romTypeLazy = lazy {
    val properties = Properties()
    try {
        FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { properties.load(it) }
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
    // Key families are tested in order EMUI, MIUI, Flyme, and the first family with any key
    // present wins.
    if (properties.containsKey("ro.build.version.emui") || properties.containsKey("ro.build.hw_emui_api_level") || properties.containsKey(
            "ro.confg.hw_systemversion"
        )
    ) { // emui
        "EMUI"
    } else if (properties.containsKey("ro.miui.ui.version.code") || properties.containsKey("ro.miui.ui.version.name") || properties.containsKey(
            "ro.miui.internal.storage"
        )
    ) { // miui
        "MIUI"
    } else if (properties.containsKey("persist.sys.use.flyme.icon") || properties.containsKey("ro.meizu.setupwizard.flyme") || properties.containsKey(
            "ro.flyme.published"
        )
    ) { // flyme
        "FLYME"
    } else if (properties.containsKey("ro.build.display.id")) {
        // The key is known to exist here; a display id containing Flyme still yields FLYME.
        val displayId = properties.getProperty("ro.build.display.id")!!
        if (displayId.length > 0) {
            if (displayId.contains("Flyme")) {
                "FLYME"
            } else {
                android.os.Build.MANUFACTURER
            }
        } else {
            android.os.Build.MANUFACTURER
        }
    } else {
        Build.MANUFACTURER
    }
}

/**
 * 设备信息转换成json，再编码
 * @return String
 */
fun toJsonString(): String {
    // MANUFACTURER carries the ROM type, so a detected ROM replaces Build.MANUFACTURER.
    return JSONObject().apply {
        put("BRAND", Build.BRAND)
        put("MODEL", Build.MODEL)
        put("BOARD", Build.BOARD)
        put("DEVICE", Build.DEVICE)
        put("PRODUCT", Build.PRODUCT)
        put("RELEASE", Build.VERSION.RELEASE)
        put("MANUFACTURER", getRomType())
        put("HARDWARE", Build.HARDWARE)
        put("ANDROID_ID", getAndroidId())
    }.toString().encode()
}
