/*
 * Serializable record of one row in tb_trace, holding an id, a sorted parameter map, a retry count
 * and a timestamp. The parameters are kept in a TreeMap so they iterate in key order, which also
 * fixes their order in toString.
 */
package com.seldatra.android.tracer.trace.db

import android.provider.BaseColumns
import android.text.TextUtils
import java.io.Serializable
import java.util.TreeMap

class DTOTrace: Serializable {
    companion object {
        const val TABLE_TRACE = "tb_trace"

        const val COLUMN_ID = BaseColumns._ID
        const val COLUMN_DATA = "data"
        const val COLUMN_RETRY_COUNT = "retry_count"
        const val COLUMN_TIMESTAMP = "timestamp"
    }

    private var id: String = ""
    var params: TreeMap<String, Any> = TreeMap()
    private var retryCount = 0
    private var timestamp: Long = 0

    fun getId() = id
    fun setId(id: String) { this.id = id }
    fun getRetryCount() = retryCount
    fun setRetryCount(retryCount: Int) { this.retryCount = retryCount }
    fun getTimestamp() = timestamp
    fun setTimestamp(timestamp: Long) { this.timestamp = timestamp }

    /**
     * Ignores null or empty keys and null values, so addParam("", 1) leaves params unchanged. A
     * key that already exists is overwritten.
     */
    fun addParam(key: String?, value: Any?) {
        if (!TextUtils.isEmpty(key) && value != null) {
            params[key!!] = value
        }
    }

    /**
     * Merges into the existing map, and an entry with the same key replaces the earlier value.
     */
    fun params(params: Map<String, Any>) {
        if (params.isEmpty()) {
            return
        }
        this.params.putAll(params)
    }

    override fun toString(): String {
        return StringBuilder("DTOTrace{")
            .append("id='").append(id).append('\'')
            .append(", params=").append(params)
            .append(", retryCount=").append(retryCount)
            .append(", timestamp=").append(timestamp)
            .append('}')
            .toString()
    }
}
