/*
 * Reads this app's package name, version code and version name from PackageManager, using the
 * application from AppRuntime.
 */
package app.util

import android.os.Build
import app.executor.AppRuntime

object PackageUtils {
    /**
     * 获取包名
     */
    val packageName: String
        get() = AppRuntime.app().getPackageName()

    /**
     * 获取程序版本号
     */
    @JvmStatic
    fun getVersionCode(): Long {
        val pm = AppRuntime.app().getPackageManager()
        try {
            val info = pm.getPackageInfo(AppRuntime.app().getPackageName(), 0)
            // API 28 added longVersionCode; older releases widen the int versionCode.
            return if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else (info.versionCode * 1L)
        } catch (e: Exception) {
            e.printStackTrace()
            // 0 marks a failed lookup.
            return 0
        }

    }

    /**
     * 获取程序版本名
     */
    @JvmStatic
    fun getVersionName(): String {
        val pm = AppRuntime.app().getPackageManager()
        try {
            val info = pm.getPackageInfo(AppRuntime.app().getPackageName(), 0)
            // "0.0.0" is returned both for a null versionName and when the lookup throws.
            return info.versionName ?: "0.0.0"
        } catch (e: Exception) {
            e.printStackTrace()
            return "0.0.0"
        }

    }
}
