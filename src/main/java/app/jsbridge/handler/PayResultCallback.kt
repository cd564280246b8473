/*
 * Delivers one payment outcome to the page callback that PayHandler saved under key. Listener
 * codes -1, 0 and 2 become response codes -1, 0 and 1, and the message is passed along. The entry
 * is removed afterwards, even if the callback was already collected.
 */
package app.jsbridge.handler

import app.executor.DataCallback
import com.seldatra.android.browser.handler.ResData

/**
 * 支付结果回调
 */
class PayResultCallback(val owner: PayHandler, val key: String) : DataCallback<Any?> {
    override fun onResult(ret: Int, data: Any?) {
        val message = data as String?
        val reference = owner.pendingCallbacks[key]
        if (reference != null) {
            val callback = reference.get()
            if (callback != null) {
                val res = ResData()
                when (ret) {
                    -1 -> res.code = -1
                    0 -> res.code = 0
                    2 -> res.code = 1
                }
                res.msg = message
                callback.respond(res.toString())
            }
        }
        owner.pendingCallbacks.remove(key)
    }
}
