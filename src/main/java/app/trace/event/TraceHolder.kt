/*
 * Holds the one CommonParams instance that event sending and uploads read.
 */
package app.trace.event

import app.trace.core.CommonParams

class TraceHolder {
    companion object {
        var params: CommonParams? = null

        fun register(trace: CommonParams) {
            params = trace
        }
    }
}
