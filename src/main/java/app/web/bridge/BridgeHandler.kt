package app.web.bridge

/**
 * Handles a named call coming from the JS bridge.
 */
interface BridgeHandler {
    val name: String

    /**
     * Send the result back to the page through callback.
     */
    fun handle(host: BridgeHost, action: String?, params: String?, callback: JsCallback?)
}
