/*
 * Callback taking an integer code together with typed result data.
 */
package app.executor

interface DataCallback<Data> {
    fun onResult(code: Int, data: Data)
}
