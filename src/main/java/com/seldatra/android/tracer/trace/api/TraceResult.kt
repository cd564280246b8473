/*
 * Response model extending BaseResult, with fields mapped by ParamName. code defaults to -1 and
 * msg to an empty string.
 */
package com.seldatra.android.tracer.trace.api

import androidx.annotation.Keep
import app.common.core.http.annotation.ParamName
import com.seldatra.android.network.result.BaseResult

class TraceResult : BaseResult() {
    @Keep
    @ParamName("code")
    @JvmField
    var code: Int = -1

    @Keep
    @ParamName("message")
    @JvmField
    var msg: String = ""
}
