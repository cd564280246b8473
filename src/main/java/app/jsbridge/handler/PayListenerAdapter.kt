/*
 * Turns PaymentCenter payment events into DataCallback results. Success gives 2 with an empty
 * message, an error gives -1 with "msg[code]", and cancel gives 0 with "CANCELED". After any of
 * these, the adapter removes itself from PaymentCenter's listeners, so it hears no later events.
 */
package app.jsbridge.handler

import app.executor.DataCallback
import app.pay.PaymentCenter
import app.common.core.pay.method.PayCallback
import app.common.core.pay.method.PayCallbackHelper

class PayListenerAdapter(val callback: DataCallback<Any?>) : PayCallback {

    override fun onStart() {
        PayCallbackHelper.bind(this)
    }

    override fun onSuccess(msg: String?) {
        callback.onResult(2, "")
        PaymentCenter.getInstance().listeners.remove(this)
    }

    override fun onError(code: String?, msg: String?) {
        val err = "$msg[$code]"
        callback.onResult(-1, err)
        PaymentCenter.getInstance().listeners.remove(this)
    }

    override fun onCancel() {
        callback.onResult(0, "CANCELED")
        PaymentCenter.getInstance().listeners.remove(this)
    }
}
