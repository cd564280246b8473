/*
 * Finishes one upload. It drops the tag from TraceUploader.inFlight, then deletes the sent rows on
 * success or adds one to their attempt count on failure. Last, it lets the uploader send its next
 * queued request or start a new pass.
 */
package app.trace.upload

import android.database.sqlite.SQLiteDatabase
import app.executor.AppRuntime
import app.trace.db.TraceDatabase
import com.seldatra.android.network.ResponseResult
import com.seldatra.android.tracer.trace.api.TraceResult

/**
 * 网络上传结果回调：成功则删除记录，失败则增加重试次数
 *
 */
class UploadResultCallback : TraceUploader.UploadCallback {
    override fun onResult(tag: String, ids: ArrayList<String>, result: ResponseResult<TraceResult>) {
        // Locks on the TraceUploader class so that result handling and the queue drain stay
        // serialized.
        synchronized(TraceUploader::class.java) {
            if (TraceUploader.inFlight.containsKey(tag)) {
                TraceUploader.inFlight.remove(tag)
            } else {
                // A tag missing from inFlight is skipped: no rows change and no drain starts.
                return
            }
            // 删除已上传成功的记录
            if (result.isSuccess) {
                for (id: String in ids) {
                    val db: SQLiteDatabase = TraceDatabase.getInstance(AppRuntime.getApplication()).writableDb
                    db.delete("tb_trace", "_id =? ", arrayOf<String>(
                        id
                    ))
                }
            } else {// 上传失败，更新重试次数
                // After three failed attempts, rows drop out of the retry_count<3 query until the
                // next start resets them.
                TraceDatabase.getInstance(AppRuntime.getApplication()).incrementRetry(ids)
            }
            // 继续处理待上传队列
            TraceUploader.drainQueue(TraceUploader.instance)
        }
    }
}
