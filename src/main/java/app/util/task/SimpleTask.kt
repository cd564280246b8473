/*
 * Adapts TaskBase to tasks without input. The input is fixed at null, and both background entry
 * points call the no-argument onDoInBackground.
 */
package app.util.task

abstract class SimpleTask<Output> : TaskBase<Any?, Output>(null) {
    override fun onDoInBackground(input: Any?): Output {
        return onDoInBackground()
    }

    override fun workInBackground(input: Any?): Output {
        return onDoInBackground()
    }

    /**
     * 异步操作
     */
    abstract fun onDoInBackground(): Output
}
