/*
 * Reports the device's IPv4 address as dotted text for the active connected network: on mobile
 * data by scanning network interfaces, on Wi-Fi from WifiManager's connection info.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import app.executor.AppRuntime
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

object NetworkUtils {
    /**
     * 获取手机IP
     */
    val ipAddress: String?
        get() {
            val cm = AppRuntime.app().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // -1 stands for no connected network and matches no branch, so the getter returns
            // null; other network types also return null.
            var type = -1
            val info = cm.activeNetworkInfo
            if (info != null && info.isConnected) {
                type = info.type
            }
            when (type) {
                ConnectivityManager.TYPE_MOBILE -> {
                    try {
                        // Returns the first non-loopback IPv4 address in enumeration order, which
                        // may belong to any interface; with none found it falls through to null.
                        val en = NetworkInterface.getNetworkInterfaces()
                        while (en.hasMoreElements()) {
                            val ni = en.nextElement()
                            val addr = ni.inetAddresses
                            while (addr.hasMoreElements()) {
                                val inetAddress = addr.nextElement()
                                if (!inetAddress.isLoopbackAddress) {
                                    if (inetAddress is Inet4Address) return inetAddress.getHostAddress()
                                }
                            }
                        }
                    } catch (e: SocketException) {
                        e.printStackTrace()
                    }

                }
                ConnectivityManager.TYPE_WIFI -> {
                    val wm = AppRuntime.app().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val wifiInfo = wm.connectionInfo
                    val address = wifiInfo.ipAddress
                    // The int holds the first octet in its low byte: 0x0100A8C0 gives 192.168.0.1.
                    return (address and 0xFF).toString() + "." + (address shr 8 and 0xFF) + "." + (address shr 16 and 0xFF) + "." + (address shr 24 and 0xFF)
                }
            }
            return null
        }
}
