package app.browser

import app.web.bridge.JsCallback

/**
 * Drops every reply it is handed.
 */
class NoopWebListener : JsCallback {
    override fun respond(data: String?) {
        // ignore
    }
}
