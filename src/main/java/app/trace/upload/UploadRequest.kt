/*
 * Carries one upload batch: its trace type, a tag matched against inFlight, the row ids to delete
 * or retry, and the parameter maps sent as logs.
 */
package app.trace.upload

import java.util.ArrayList
import java.util.TreeMap

/**
 * 上传请求数据容器
 *
 * @property type 事件类型标识
 */
class UploadRequest(var type: String = "1") {
    /** 请求标签，用于回调匹配 */
    var tag: String = ""
    /** 本次上传关联的记录 ID 列表 */
    var ids: ArrayList<String> = arrayListOf()
    /** 本次上传的记录快照集合 */
    val records: ArrayList<TreeMap<String, Any>> = arrayListOf()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UploadRequest) return false
        // Equality and hash use type alone, so two batches of the same type compare equal.
        return this.type == other.type
    }

    override fun hashCode(): Int {
        return type.hashCode()
    }

    override fun toString(): String {
        return "Request(type=$type)"
    }
}
