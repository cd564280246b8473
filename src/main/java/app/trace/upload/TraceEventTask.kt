package app.trace.upload

import app.executor.AppExecutors
import app.util.task.TaskBase
import com.seldatra.android.tracer.trace.db.DTOTrace

/**
 * 事件记录任务（后台写入数据库，前台按 config.uploadImmediately 立即上传或计数）
 *
 * @param trace DTOTrace 事件
 * @param type 任务参数
 */
internal class TraceEventTask(
    val trace: DTOTrace,
    type: Any?) : TaskBase<Any?, Any?>(type) {

    override fun onDoInBackground(input: Any?): Any? {
        // Only queues the write, so the foreground step below can start uploading before the row
        // exists.
        AppExecutors.diskIO.execute(DbWriteTask(this))
        return 0
    }

    override fun onPostExecuteForeground(result: Any?) {
        // With uploadImmediately set, each event starts an upload at once; otherwise it counts toward the
        // batch threshold.
        if (TraceUploader.config.uploadImmediately) {
            TraceUploader.instance.uploadPending()
        } else {
            TraceUploader.batchCounter.onEventRecorded()
        }
    }
}
