/*
 * Supplies a device id that stays the same across runs, plus a display name for the device model.
 * The id is cached in memory. On first use it is looked up in this order: shared preferences, a
 * file on external storage, the hardware serial, ANDROID_ID, and finally a random UUID. At each
 * step, isValidId decides whether to fall through to the next. The chosen id is written back to
 * both the preferences and the file.
 */
package app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.core.content.ContextCompat
import app.executor.AppRuntime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.UUID

object DeviceUtils {
    private val SD_FILE: String by lazy {
        Environment.getExternalStorageDirectory().path + "/aps/common/deviceInfo.data"
    }
    private var deviceId: String = "";

    @JvmStatic
    fun getDeviceId(): String {
        // An empty field means nothing has been loaded yet in this process, so the lookup runs.
        return if (deviceId.isNotEmpty()) deviceId else {
            loadDeviceId(AppRuntime.getApplication())
        }
    }

    @JvmStatic
    val deviceModel: String
        get() {
            val manufacturer = Build.MANUFACTURER
            var model = Build.MODEL
            // The manufacturer is prefixed unless the model already starts with it, and the check
            // is case-sensitive. Manufacturer "M" with model "X1" gives "M X1", while model "M X1"
            // stays as it is.
            if (manufacturer != null && model != null) {
                if (!model.startsWith(manufacturer)) {
                    model = "$manufacturer $model"
                }
            } else {
                model = "unknow"
            }
            return model
        }

    fun loadDeviceId(ctx: Context): String {
        // Locking on the class stops concurrent first calls from each picking and saving a
        // different id.
        synchronized(DeviceUtils::class.java) {
            val sp = SpHelper.getInstance("app_setting")
            var idStr = sp.getString("common_device_id") ?: ""
            var validId = isValidId(idStr)
            if (!validId) {
                val src = FileUtils.readFile(SD_FILE)
                idStr = src.toString().trim()
                validId = isValidId(idStr)
            }
            if (!validId) {
                idStr = readSerialNumber(ctx)
                validId = isValidId(idStr)
            }
            if (!validId) {
                // A null ANDROID_ID becomes the empty string, which isValidId rejects.
                if (Settings.System.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID).also { idStr = it } == null) {
                    idStr = ""
                    validId = isValidId(idStr)
                }
                validId = isValidId(idStr)
            }
            if (!validId) {
                idStr = UUID.randomUUID().toString()
            }
            // An id that came from preferences is saved again too, which refreshes the file copy.
            // The value returned is the trimmed field that saveDeviceId sets.
            saveDeviceId(idStr);
            return deviceId
        }
    }

    fun readSerialNumber(context: Context): String {
        var ds = ""
        // Without READ_PHONE_STATE, the build serial is skipped and only the system property is
        // tried.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            ds = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try { Build.getSerial() } catch (e: SecurityException) { "" }
            } else {
                @Suppress("DEPRECATION")
                Build.SERIAL
            }
        }

        if (ds.isNullOrEmpty() || !isValidId(ds)) {
            ds = try {
                // SystemProperties is not public API, so it is reached through reflection, and any
                // failure gives an empty string.
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java)
                get.invoke(c, "ro.serialno") as String
            } catch (ignored: Exception) {
                ""
            }
        }
        return if (ds.isNotEmpty() && isValidId(ds)) ds else ""
    }

    fun saveDeviceId(id: String) {
        deviceId = id.trim()
        val sp = SpHelper.getInstance("app_setting")
        sp.putString("common_device_id", deviceId)
        // The preference write finishes before this returns, while the file write runs later on
        // the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            FileUtils.writeFile(SD_FILE, deviceId, false)
        }
    }

    fun isValidId(id: String): Boolean {
        val str = id.lowercase(Locale.US)
        // Lowercasing with Locale.US makes the check case-insensitive, so "UNKNOWN" is rejected as
        // well.
        return !(str == "0000000000000000" || str == "unknown" || str == "" || str == "0123456789abcdef")
    }
}
