/*
 * Stores one event as a tb_trace row on the disk-IO executor, started by TraceEventTask. The
 * parameter map is turned into bytes with Java object serialization, and uploadPending reads it
 * back the same way.
 */
package app.trace.upload

import android.content.ContentValues
import android.text.TextUtils
import app.executor.AppRuntime
import app.trace.db.TraceDatabase
import com.seldatra.android.tracer.trace.db.DTOTrace
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.util.UUID

/**
 * SQLite 写入任务（序列化事件参数后落库）
 *
 * @param task 待写入的事件任务
 */
internal class DbWriteTask(private val task: TraceEventTask) : Runnable {

    override fun run() {
        val traceDb: TraceDatabase = TraceDatabase.getInstance(AppRuntime.getApplication())
        val trace: DTOTrace = task.trace
        // A missing id gets a random UUID, because _id is the primary key.
        if (TextUtils.isEmpty(trace.getId())) {
            trace.setId(UUID.randomUUID().toString())
        }
        val init = ContentValues()
        init.put("_id", trace.getId())
        // 序列化数据
        val data = trace.params
        val baos = ByteArrayOutputStream()
        var body: ByteArray? = null
        try {
            val oos = ObjectOutputStream(baos)
            oos.writeObject(data)
            oos.flush()
            body = baos.toByteArray()
            oos.close()
            baos.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // If serialization throws, body stays null and the row is still written.
        init.put("data", body)
        init.put("retry_count", trace.getRetryCount())
        init.put("timestamp", trace.getTimestamp())
        // replace inserts a row or overwrites the one with the same _id, so a repeated trace_id
        // keeps only the latest event.
        traceDb.writableDb.replace("tb_trace", null, init)
    }
}
