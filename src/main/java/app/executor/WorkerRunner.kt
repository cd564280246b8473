/*
 * Wraps a Runnable; run() executes it synchronously on the caller's thread.
 */
package app.executor

import kotlinx.coroutines.CoroutineScope

class WorkerRunner(private val task: Runnable) {
    lateinit var scope: CoroutineScope

    fun run() = task.run()
}
