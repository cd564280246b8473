/*
 * Holds app-wide identity values that init sets: the application, caller and hirer strings,
 * channel, device id and version info. The getters for caller, hirer, device id and version code
 * assert that init ran, but Kotlin's assert only throws when JVM assertions are enabled. Without
 * them, reading a lateinit field before init throws UninitializedPropertyAccessException, and
 * getVersionCode returns 0.
 */
package app.executor

import android.app.Application
import app.util.DeviceUtils
import app.util.PackageUtils

object AppRuntime {
    private var initialized = false

    private lateinit var _application: Application
    private lateinit var _caller: String
    private lateinit var _hirer: String
    private var appChannel: String = "aps_android"
    private lateinit var _deviceId: String
    private var versionCode: Long = 0L
    var version: String? = null
    private var userAgent: String? = null

    @JvmStatic
    fun getApplication(): Application = _application

    @JvmStatic
    fun app(): Application = _application

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun init(application: Application, caller: String, hirer: String, channel: String) {
        _application = application
        _caller = caller
        _hirer = hirer
        // Underscores are removed, so "aps_android" becomes "apsandroid"; the default keeps its
        // underscore until init runs.
        appChannel = channel.replace("_", "")
        _deviceId = DeviceUtils.getDeviceId()
        versionCode = PackageUtils.getVersionCode()
        version = PackageUtils.getVersionName()
        initialized = true
    }

    @JvmStatic
    fun getCaller(): String {
        assert(initialized) { "AppRuntime not inited" }
        return _caller
    }

    @JvmStatic
    fun getHirer(): String {
        assert(initialized) { "AppRuntime not inited" }
        return _hirer
    }

    @JvmStatic
    fun getAppId(): String = getHirer()

    val channel: String
        get() = appChannel

    @JvmStatic
    fun getDeviceId(): String {
        assert(initialized) { "AppRuntime not inited" }
        return _deviceId
    }

    @JvmStatic
    fun getUserAgent(): String {
        // Built on the first call and cached. It reads the lateinit caller, so calling it before
        // init throws. Example: caller "abc", version "1.2" and channel "apsandroid" give "
        // (/ilisten_android_abc_1.2_apsandroid)".
        if (userAgent == null) {
            val _caller = this._caller
            val version = PackageUtils.getVersionName()
            val appChannel = this.appChannel
            userAgent = " (/ilisten_android_$_caller" + "_" + version + "_" + appChannel + ")"
        }
        return userAgent!!
    }

    @JvmStatic
    fun getVersionCode(): Long {
        assert(initialized) { "AppRuntime not inited" }
        return versionCode
    }
}
