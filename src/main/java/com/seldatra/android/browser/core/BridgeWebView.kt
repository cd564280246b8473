package com.seldatra.android.browser.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView

import app.web.bridge.BridgeMessage
import app.web.bridge.JsCallback
import app.web.bridge.BridgeHost

import org.json.JSONObject

/**
 * WebView carrying the JS bridge state: callbacks waiting for the page, messages waiting for the
 * first page finish, and the host that handlers act on.
 */
class BridgeWebView(context: Context) : WebView(context) {

    interface ScrollListener {
        fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int)
    }

    var scrollListener: ScrollListener? = null
    var host: BridgeHost? = null
    var callbackSeq = 0

    /**
     * "_fetchQueue" and the APP_CB_* ids of messages sent to the page.
     */
    val responseCallbacks: MutableMap<String, JsCallback> = HashMap()

    /**
     * Responders handed to handlers, held until they reply.
     */
    val pendingResponders: MutableMap<String, JsCallback> = HashMap()

    /**
     * Non-null until the first page finish; messages wait here until then.
     */
    var startupMessage: MutableList<BridgeMessage>? = ArrayList()

    init {
        settings.javaScriptEnabled = true
        // Pages start with network images blocked; they load only once this is set to false.
        settings.blockNetworkImage = true
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.onScrollChanged(l, t, oldl, oldt)
    }

    fun dispatchMessage(m: BridgeMessage) {
        // JSONObject.quote turns the JSON into a JS string literal, so quotes or newlines in it
        // cannot end the call early.
        val js = "IDDApp._handleMessageFromNative(" + JSONObject.quote(m.toJson()) + ");"
        // WebView must be called on the main thread, so calls from other threads are posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null)
        } else {
            Handler(Looper.getMainLooper()).post { evaluateJavascript(js, null) }
        }
    }
}
