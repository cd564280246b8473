package app.trace.upload

import app.network.http.ResponseCallback
import com.google.gson.reflect.TypeToken
import com.seldatra.android.network.ResponseResult
import com.seldatra.android.tracer.trace.api.TraceResult
import java.lang.reflect.Type

/**
 * 上传响应处理器
 *
 * @param uploader 上传器
 * @param request 请求容器
 */
class UploadResponseHandler(
    private val uploader: TraceUploader,
    private val request: UploadRequest
) : ResponseCallback<TraceResult>() {

    /** 返回值类型 token，用于反序列化 */
    private class TraceResultType : TypeToken<TraceResult>()

    override fun responseType(): Type {
        return TraceResultType().type
    }

    override fun onFailure(result: ResponseResult<TraceResult>?) {
        // A null result becomes a failure result with code -1, so the callback never gets null.
        uploader.callback?.onResult(request.tag, request.ids, result ?: ResponseResult<TraceResult>(-1, ""))
    }

    /**
     * Failed and null results go through onFailure to get that default. Successful ones reach the
     * callback directly, so each path reports once.
     */
    override fun onSuccess(result: ResponseResult<TraceResult>?) {
        if(result == null || !result.isSuccess()) {
            onFailure(result)
        } else if(uploader.callback != null) {
            uploader.callback!!.onResult(request.tag, request.ids, result)
        }
    }
}
