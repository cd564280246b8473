package app.web.bridge

/**
 * Handles a named call coming from the JS bridge.
 */
interface BridgeHandler {
    fun getHandlerName(): String

    /**
     * Send the result back to the page through function.
     */
    fun handle(bWebView: WebView2, source: String, parameter: String, function: JsCallback)
}
