/*
 * Wraps a Runnable; run() calls it directly on the calling thread.
 */
package app.executor

import kotlinx.coroutines.CoroutineScope

class NetworkIoRunner(private val task: Runnable) {
    lateinit var scope: CoroutineScope

    fun run() = task.run()
}
