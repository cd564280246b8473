package app.web.bridge

import android.os.Bundle

import org.json.JSONObject

/**
 * The bridge-side view of the page that handlers act on.
 */
interface WebView2 {

    fun sendMessage(msg: JSONObject)

    fun notifyEvent(eventID: Int, param: Bundle)

    /*
     * 执行关闭交互
     * **/
    fun close()
}
