package app.jsbridge.handler

import app.browser.bridge.BridgeHandler
import app.browser.bridge.JsCallback
import app.browser.bridge.WebView2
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
        webView.updateSettings(JSONObject(params ?: "{}"))
        callback?.respond(ResData().toString())
    }

}
