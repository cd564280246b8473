/*
 * Supplies Executor instances that hand each Runnable to a new coroutine on the main, default or
 * IO dispatcher, plus two helpers that run a TaskBase's background step off the main thread and
 * then pass its result to the foreground step on the main thread. Each call builds a fresh
 * CoroutineScope and keeps no reference to it.
 */
package app.executor

import app.util.task.TaskBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executor

object AppExecutors {

    /**
     * 主线程
     */
    @JvmField
    val mainThread: Executor = DispatchExecutor.MAIN

    /**
     * 运行于Dispatchers.Default
     */
    @JvmField
    val workerThread: Executor = DispatchExecutor.WORKER

    /**
     * 磁盘IO请求
     */
    @JvmField
    val diskIO: Executor = DispatchExecutor.DISK_IO

    @JvmStatic
    fun <IN, OUT> runInDiskIO(task: TaskBase<IN, OUT>) {
        // The coroutine starts on Main, and withContext suspends it while workInBackground runs
        // with task.mInput on the IO pool. It then resumes on Main, so workInForeground receives
        // the result there.
        CoroutineScope(Dispatchers.Main).launch {
            val result = withContext(Dispatchers.IO) {
                task.workInBackground(task.mInput)
            }
            task.workInForeground(result)
        }
    }

    @JvmStatic
    fun <IN, OUT> runInWorkerThread(task: TaskBase<IN, OUT>) {
        // Same flow as runInDiskIO, except that the background step runs on Dispatchers.Default,
        // which suits CPU-bound work.
        CoroutineScope(Dispatchers.Main).launch {
            val result = withContext(Dispatchers.Default) {
                task.workInBackground(task.mInput)
            }
            task.workInForeground(result)
        }
    }

    /**
     * The kind value chooses the dispatcher in execute: 0 and 2 both use IO, 1 uses Main and 3
     * uses Default.
     */
    private class DispatchExecutor(private val kind: Int) : Executor {
        companion object {
            val DISK_IO = DispatchExecutor(0)
            val MAIN = DispatchExecutor(1)
            val IO_POOL = DispatchExecutor(2)
            val WORKER = DispatchExecutor(3)
        }

        override fun execute(block: Runnable) {
            when (kind) {
                0 -> {
                    CoroutineScope(Dispatchers.IO).launch {
                        block.run()
                    }
                }
                1 -> {
                    CoroutineScope(Dispatchers.Main).launch {
                        block.run()
                    }
                }
                2 -> {
                    CoroutineScope(Dispatchers.IO).launch {
                        block.run()
                    }
                }
                3 -> {
                    CoroutineScope(Dispatchers.Default).launch {
                        block.run()
                    }
                }
            }
        }
    }
}
