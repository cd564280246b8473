/*
 * Actions a bridge handler can ask of its host: apply options, set a result, close.
 */
package app.web.bridge

import android.os.Bundle

import org.json.JSONObject

interface BridgeHost {

    fun applyOptions(options: JSONObject)

    fun setResult(code: Int, bundle: Bundle?)

    /*
     * 执行关闭交互
     * **/
    fun close()
}
