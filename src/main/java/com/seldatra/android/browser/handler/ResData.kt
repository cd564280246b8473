/*
 * Response object whose toString builds a JSON string holding code, with msg and data added only
 * when they are non-null. CODE_OK is 0 and errors use -1.
 */
package com.seldatra.android.browser.handler

import androidx.annotation.Keep
import org.json.JSONObject

@Keep
open class ResData(
    var code: Int = CODE_OK,
    var msg: String? = "OK"
) {
    var data: JSONObject? = null

    companion object {
        const val CODE_OK = 0
        const val CODE_ERR = -1

        /**
         * Builds an error result that names the handler, for example "NOT support [foo]!" with
         * code -1.
         */
        fun unsupported(handlerName: String): ResData {
            return ResData(CODE_ERR, "NOT support [$handlerName]!")
        }
    }

    override fun toString(): String {
        val obj = JSONObject()
        obj.put("code", code)
        msg?.let {
            obj.put("msg", it)
        }
        data?.let {
            obj.put("data", it)
        }
        return obj.toString()
    }
}
