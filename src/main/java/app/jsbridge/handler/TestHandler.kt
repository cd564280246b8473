/*
 * Echoes a "test" call back to the page. The params are parsed into a JSONObject, with null
 * becoming an empty one, and returned as the data of a ResData with code 0 and message "data
 * received".
 */
package app.jsbridge.handler

import app.web.bridge.BridgeHandler
import app.web.bridge.JsCallback
import app.web.bridge.BridgeHost
import com.seldatra.android.browser.handler.ResData
import org.json.JSONObject

class TestHandler : BridgeHandler {

    override val name = "test"

    override fun handle(
        host: BridgeHost,
        action: String?,
        params: String?,
        callback: JsCallback?
    ) {
        if (callback != null) {
            val data = ResData(0, "data received")
            data.data = JSONObject(params ?: "{}")
            callback.respond(data.toString())
        }
    }
}
