/*
 * Answers the "app" bridge call with identifiers read from AppRuntime, such as the app id, caller,
 * hirer, channel, device id, package name and version code. They go into a JSONObject that becomes
 * the data of a ResData, whose string form is sent back through the callback; action and params
 * are not read.
 */
package app.jsbridge.handler

import app.web.bridge.BridgeHandler
import app.web.bridge.JsCallback
import app.web.bridge.BridgeHost
import app.executor.AppRuntime
import com.seldatra.android.browser.handler.ResData
import org.json.JSONObject

class AppInfoHandler : BridgeHandler {

    override val name = "app"

    override fun handle(
        host: BridgeHost,
        action: String?,
        params: String?,
        callback: JsCallback?
    ) {
        // Nothing is gathered when the page passed no callback, since there would be nowhere to
        // send the result.
        if (callback != null) {
            val res = ResData()
            val data = JSONObject()
            data.put("appId", AppRuntime.getAppId())
            data.put("caller", AppRuntime.getCaller())
            data.put("hirer", AppRuntime.getHirer())
            data.put("channel", AppRuntime.channel)
            data.put("deviceId", AppRuntime.getDeviceId())
            data.put("pkgName", AppRuntime.getApplication().packageName)
            data.put("", AppRuntime.getVersionCode())
            data.put("", AppRuntime.getVersionCode())
            res.data = data
            callback.respond(res.toString())
        }
    }
}
