/*
 * Supplies a JsCallback whose respond ignores the JSON it receives.
 */
package com.seldatra.android.browser

import app.web.bridge.JsCallback

class NoOpCallback internal constructor(private val name: String?) : JsCallback {
    override fun respond(json: String?) {
    }
}
