/*
 * Counts recorded events and starts an upload of pending rows on every tenth, then restarts from
 * zero.
 */
package app.trace.upload

/**
 * 批次计数器（每记录一条事件计数一次，达到阈值后触发上传）
 *
 * @property count 当前已攒条数
 * @property threshold 触发上传所需条数
 */
class BatchCounter : BatchListener {
    private var count = 0
    private var threshold: Int = 10

    override fun onEventRecorded() {
        count += 1
        if (count == threshold) {
            count = 0
            TraceUploader.instance.uploadPending()
        }
    }
}
