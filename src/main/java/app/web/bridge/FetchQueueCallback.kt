/*
 * Routes each message in the page's queue either to a waiting native callback or to a handler
 * looked up by name in BrowserHandlerRegistry.
 */
package app.web.bridge

import app.browser.BrowserHandlerRegistry

import com.seldatra.android.browser.core.BridgeWebView
import com.seldatra.android.browser.handler.ResData

/**
 * Receives the page's message queue: answers to native messages, and calls of
 * "<handler>.<action>" with the params JSON text as data.
 */
class FetchQueueCallback(private val webView: BridgeWebView) : JsCallback {
    override fun respond(data: String?) {
        for (m in BridgeMessage.fromJsonArray(data)) {
            // An answer to a message sent from native code: remove makes each callback one-shot,
            // and an unknown id is ignored.
            val answered = m.responseId
            if (answered != null) {
                webView.responseCallbacks.remove(answered)?.respond(m.responseData)
                continue
            }
            val handlerName = m.handlerName
            // The split is at the first dot. "page.open" gives name "page" and action "open",
            // while "page" alone gives action null.
            val dot = handlerName?.indexOf('.') ?: -1
            val name = if (dot >= 0) handlerName!!.substring(0, dot) else handlerName
            val action = if (dot >= 0) handlerName!!.substring(dot + 1) else null
            val callbackId = m.callbackId
            // The responder is stored in pendingResponders before the handler runs and removes
            // itself when it replies, sending the data back to the page under the same callbackId.
            val responder = if (callbackId == null) null else object : JsCallback {
                override fun respond(data: String?) {
                    webView.pendingResponders.remove(callbackId)
                    val reply = BridgeMessage()
                    reply.responseId = callbackId
                    reply.responseData = data
                    webView.dispatchMessage(reply)
                }
            }.also { webView.pendingResponders[callbackId] = it }
            val handler = BrowserHandlerRegistry.findHandler(name)
            if (handler == null) {
                // An unknown handler gets an unsupported result that names the full handlerName;
                // without a callbackId nothing is sent.
                responder?.respond(ResData.unsupported(handlerName.toString()).toString())
            } else {
                handler.handle(webView.host!!, action, m.data, responder)
            }
        }
    }
}
