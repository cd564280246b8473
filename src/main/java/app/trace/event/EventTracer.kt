/*
 * Collects a named event and its extra parameters through chained addParam calls. send then builds
 * a DTOTrace from them and hands it to a TraceEventTask on a worker thread, which stores and
 * uploads it. The event name and trace type are copied into the extras under "event" and
 * "__t_cie_", so they travel with the stored parameters. A caller-supplied "trace_id" extra
 * becomes the record id. send returns at once when the event name is empty.
 */
package app.trace.event

import android.content.Context
import app.executor.AppExecutors
import app.trace.upload.TraceEventTask
import com.seldatra.android.tracer.trace.db.DTOTrace
import java.util.Calendar
import java.util.HashMap
import java.util.UUID

/**
 * 初始化
 *
 * @param context 上下文
 * @param event  事件名
 * @param traceType 事件类型
 */
class EventTracer(context: Context, event: String, traceType: String) {
    protected val context: Context

    protected val event: String
    protected val traceType: String

    val extras: MutableMap<String, Any>

    /**注入参数
     * @param key   键
     * @param value 值
     * @return builder
     */
    fun addParam(key: String?, value: String?): EventTracer {
        // A null or empty key or value is dropped without error, so the chain always continues.
        if (!key.isNullOrEmpty() && !value.isNullOrEmpty()) {
            extras[key] = value
        }

        return this
    }

    override fun toString(): String {
        val msg = StringBuilder()
        msg.append("event=").append(event)
        msg.append(", extra=").append(extras)
        return msg.toString()
    }

    /**
     * 发送事件埋点
     */
    fun send() {
        if (this.event.isEmpty()) {
            return
        }

        this.extras.put("event", this.event)
        this.extras.put("__t_cie_", this.traceType)

        // Sending needs a CommonParams registered in TraceHolder first; when nothing is
        // registered, the !! on the next line throws a NullPointerException.
        assert(TraceHolder.params != null) { "sTrace not impl" }
        TraceHolder.params!!

        var trace: DTOTrace = DTOTrace()
        trace.params(this.extras)

        if (this.extras.containsKey("trace_id")) {
            trace.setId(this.extras.get("trace_id").toString())
        } else {
            trace.setId(UUID.randomUUID().toString())
        }

        // This time becomes the row's ordering key when pending rows are read, oldest first.
        trace.setTimestamp(Calendar.getInstance().timeInMillis)
        trace.setRetryCount(0)

        if (!this.extras.containsKey("event") && this.event.isNotEmpty()) {
            trace.addParam("event", this.event)
        }
        // The trace type doubles as a format flag: "2" stores the time under "create_ts",
        // anything else under "timestamp".
        val version = if (this.extras.get("__t_cie_") == null) "1" else this.extras.get("__t_cie_")!!.toString()
        if (version == "2") {
            trace.addParam("create_ts", trace.getTimestamp())
        } else {
            trace.addParam("timestamp", trace.getTimestamp())
        }

        AppExecutors.runInWorkerThread(TraceEventTask(trace, 1));
    }

    init {
        this.context = context

        this.event = event
        this.traceType = traceType

        this.extras = HashMap()
    }
}
