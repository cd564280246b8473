package com.seldatra.android.browser

import app.core.base.browser.web.JsCallback

/**
 * Accepts the result from the page and discards it.
 */
class NoOpCallback internal constructor(private val name: String?) : JsCallback {
    override fun onResult(json: String?) {
    }
}
