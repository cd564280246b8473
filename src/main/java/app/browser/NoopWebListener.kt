package app.browser

import app.jsbridge.JsCallback

/**
 * Drops every URL it is handed.
 */
class NoopWebListener : JsCallback {
    override fun onUrl(url: String) {
        // ignore
    }
}
