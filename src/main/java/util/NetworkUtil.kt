/*
 * Reads the active network from ConnectivityManager, both to classify it and to find the device's
 * IPv4 address on it. Each function returns NONE or an empty string when the service, the active
 * network or its details are missing.
 */
package util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.Inet4Address

/**
 * 网络类型，[typeName] 为上报用的名称
 */
enum class NetworkType(val typeName: String) {
    WIFI("WIFI"),
    MOBILE("MOBILE"),
    ETHERNET("ETHERNET"),
    OTHER("OTHER"),
    NONE("NONE"),
}

/**
 * 当前网络的类型
 */
fun getNetworkType(context: Context): NetworkType {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return NetworkType.NONE
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return NetworkType.NONE
    return when {
        // The checks run in order, so a network that has both Wi-Fi and cellular transports
        // reports WIFI.
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.MOBILE
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
        else -> NetworkType.OTHER
    }
}

/**
 * 当前网络上本机的第一个非回环 IPv4 地址，没有时为空串
 */
fun getClientIp(context: Context): String {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return ""
    val linkProperties = manager.getLinkProperties(manager.activeNetwork) ?: return ""
    // Loopback and IPv6 addresses are skipped, and the first IPv4 address in link order wins.
    return linkProperties.linkAddresses
        .map { it.address }
        .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
        ?.hostAddress ?: ""
}
