/*
 * Defines a two-phase task. workInBackground runs onDoInBackground on the input, and
 * workInForeground hands the output to onPostExecuteForeground; no threads are started here.
 */
package app.util.task

/**
 * 异步任务基类
 */
abstract class TaskBase<Input, Output>(var mInput: Input) {
    open fun workInBackground(input: Input): Output {
        return onDoInBackground(input)
    }

    abstract fun onDoInBackground(input: Input): Output
    fun workInForeground(output: Output) {
        onPostExecuteForeground(output)
    }

    abstract fun onPostExecuteForeground(output: Output)

}
