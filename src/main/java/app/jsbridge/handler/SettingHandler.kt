package app.jsbridge.handler

import app.web.bridge.BridgeHandler
import app.web.bridge.JsCallback
import app.web.bridge.WebView2
import com.seldatra.android.browser.handler.ResData
import org.json.JSONObject

class SettingHandler : BridgeHandler {

    override val name = "setting"

    override fun handle(
        webView: WebView2,
        action: String?,
        params: String?,
        callback: JsCallback?
    ) {
        webView.applyOptions(JSONObject(params ?: "{}"))
        callback?.respond(ResData().toString())
    }

}
