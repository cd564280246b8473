/*
 * Starts a payment for the page and later reports its outcome. "launch" saves the callback under a
 * key, registers a PayListenerAdapter wrapping a PayResultCallback with PaymentCenter, and opens
 * OrderPayingActivity. The page gets its reply only when that listener fires. "result" hands the
 * page's data back to the host as an activity result.
 */
package app.jsbridge.handler

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import app.web.bridge.BridgeHandler
import app.web.bridge.JsCallback
import app.web.bridge.BridgeHost
import app.executor.AppRuntime
import app.pay.PaymentCenter
import app.common.text.concat.newBuilder
import com.seldatra.android.browser.handler.ResData
import com.seldatra.android.pay.ui.OrderPayingActivity
import org.json.JSONObject
import java.lang.ref.WeakReference

class PayHandler : BridgeHandler {

    override val name = "pay"
    /**
     * Maps each launch key to its callback, and PayResultCallback reads and then removes the
     * entry. Because the references are weak, a callback can be collected before payment ends, and
     * its result is then dropped.
     */
    var pendingCallbacks = HashMap<String, WeakReference<JsCallback>>()

    override fun handle(
        host: BridgeHost,
        action: String?,
        params: String?,
        callback: JsCallback?
    ) {
        if (action == null) {
            callback?.respond(ResData.unsupported("pay.null").toString())
            return
        }
        when (action) {
            "launch" -> {
                val payParams = JSONObject(params ?: "{}")
                // The key is the elapsedRealtime millisecond count as a string, for example
                // "123456".
                val key = newBuilder("").append(SystemClock.elapsedRealtime()).toString()
                // 保存回调
                if (callback != null) {
                    pendingCallbacks[key] = WeakReference(callback)
                }

                // 监听支付结果
                val listener = PayListenerAdapter(PayResultCallback(this, key))
                PaymentCenter.getInstance().listeners.add(listener)

                // 打开 OrderPayingActivity
                OrderPayingActivity.start(AppRuntime.getApplication(), payParams)
                return
            }
            "result" -> {
                val resultBundle: Bundle? = if (params != null) {
                    val bundle = Bundle()
                    bundle.putString("data", params)
                    bundle
                } else {
                    null
                }
                // When params are null, the host gets RESULT_OK with a null Bundle.
                host.setResult(Activity.RESULT_OK, resultBundle)
                return
            }
        }
        // Reached by any action other than "launch" or "result".
        callback?.respond(ResData.unsupported("pay").toString())
    }

}
