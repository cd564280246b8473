package app.web.bridge

/**
 * Handles a named call coming from the JS bridge.
 */
interface BridgeHandler {
    val name: String

    /**
     * Send the result back to the page through function.
     */
    fun handle(webView: WebView2, action: String?, params: String?, callback: JsCallback?)
}
