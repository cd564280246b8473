/*
 * Holds one message exchanged with the JS bridge and converts it to and from JSON. toJson
 * serialises a single outgoing message, and fromJsonArray parses a batch of incoming ones. Only
 * five fields are read back, so timestamp and body stay null on parsed messages.
 */
package app.web.bridge

import android.text.TextUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * @Description Java与JavaScript交互的实体类
 */
class BridgeMessage {
    var callbackId: String? = null
    var responseId: String? = null
    var responseData: String? = null
    var data: String? = null
    var handlerName: String? = null
    var timestamp: String? = null
    var body: String? = null
    fun toJson(): String? {
        val jo = JSONObject()
        try {
            jo.put("callbackId", callbackId)
            jo.put("data", data)
            jo.put("handlerName", handlerName)
            // Empty or null responseData is put as it is, and putting null removes the key.
            // Otherwise it is parsed with JSONTokener, so JSON text is embedded as an object or
            // array rather than as a quoted string.
            if (TextUtils.isEmpty(responseData)) {
                jo.put("responseData", responseData)
            } else {
                jo.put("responseData", JSONTokener(responseData).nextValue())
            }
            jo.put("responseId", responseId)
            jo.put("timestamp", timestamp)
            jo.put("body", body)
            return jo.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Reached only when a put or the tokener throws, for example on malformed responseData.
        return null
    }

    companion object {
        fun fromJsonArray(str: String?): List<BridgeMessage> {
            val list: MutableList<BridgeMessage> = ArrayList()
            // A missing key becomes null. A malformed element stops the loop, but the messages
            // built before it are still returned.
            try {
                val jsonArray = JSONArray(str)
                for (i in 0 until jsonArray.length()) {
                    val m = BridgeMessage()
                    val jo = jsonArray.getJSONObject(i)
                    m.handlerName = if (jo.has("handlerName")) jo.getString("handlerName") else null
                    m.callbackId = if (jo.has("callbackId")) jo.getString("callbackId") else null
                    m.responseData = if (jo.has("responseData")) jo.getString("responseData") else null
                    m.responseId = if (jo.has("responseId")) jo.getString("responseId") else null
                    m.data = if (jo.has("data")) jo.getString("data") else null
                    list.add(m)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return list
        }
    }
}
