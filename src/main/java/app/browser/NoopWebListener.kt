package app.browser

import app.web.bridge.JsCallback

/**
 * Drops every URL it is handed.
 */
class NoopWebListener : JsCallback {
    override fun respond(url: String?) {
        // ignore
    }
}
