package app.jsbridge.handler

import app.browser.bridge.BridgeHandler
import app.browser.bridge.JsCallback
import app.browser.bridge.WebView2
import com.seldatra.android.browser.handler.ResData
import org.json.JSONObject

class TestHandler : BridgeHandler {

    override val name = "test"

    override fun handle(
        webView: WebView2,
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
