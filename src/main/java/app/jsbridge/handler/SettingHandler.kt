/*
 * Passes every "setting" call's params to host.applyOptions, parsed as JSON with null read as an
 * empty object, then replies with an empty ResData; the action is not read.
 */
package app.jsbridge.handler

import app.web.bridge.BridgeHandler
import app.web.bridge.JsCallback
import app.web.bridge.BridgeHost
import com.seldatra.android.browser.handler.ResData
import org.json.JSONObject

class SettingHandler : BridgeHandler {

    override val name = "setting"

    override fun handle(
        host: BridgeHost,
        action: String?,
        params: String?,
        callback: JsCallback?
    ) {
        host.applyOptions(JSONObject(params ?: "{}"))
        callback?.respond(ResData().toString())
    }

}
