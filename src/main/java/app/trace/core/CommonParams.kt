package app.trace.core

import app.executor.AppRuntime
import app.util.DeviceUtils
import java.util.TreeMap

/**
 * @desc app 通用参数
 */
open class CommonParams {
    /**
     * Keys stay sorted, so iteration order is alphabetical whatever the insertion order.
     */
    private val params = TreeMap<String, String>() // TreeMap auto sort

    /**
     * Filled once, on the first read that finds the map empty.
     */
    val result: Map<String, String>
        get() {
            if (params.isEmpty()) {
                // Any exception is swallowed and the map emptied, so a later read fills it again.
                try {
                    params.put("caller", AppRuntime.getCaller())
                    params.put("app_id", AppRuntime.getHirer())
                    assert(AppRuntime.isInitialized()) { "AppRuntime not inited" }
                    params.put("prd_ver", AppRuntime.version!!)
                    params.put("device_id", AppRuntime.getDeviceId())
                    params.put("channel", AppRuntime.channel)
                    params.put("model", DeviceUtils.deviceModel)
                } catch (e: Exception) {
                    params.clear()
                }
            }

            return params
        }
}
