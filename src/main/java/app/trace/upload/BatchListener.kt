package app.trace.upload

/**
 * 批次事件监听器
 *
 */
interface BatchListener {
    /**
     * 每记录一条事件后回调
     */
    fun onEventRecorded()
}
