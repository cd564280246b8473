package app.web.bridge

/**
 * Receives the response data sent back by the JS side.
 */
interface JsCallback {
    /**
     * data is null when the return URL has no payload segment.
     */
    fun respond(data: String?)
}
