package app.trace.upload

import app.network.http.RequestTag
import com.seldatra.android.network.ResponseResult
import com.seldatra.android.tracer.trace.api.TraceResult

/**
 * 日志上传器
 *
 */
class TraceUploader(private val request: UploadRequest) {

    /** 结果回调接口 */
    interface UploadCallback {
        // tag 队列标识，ids 被处理的记录 ID 列表，result 上传结果
        fun onResult(tag: String, ids: ArrayList<String>, result: ResponseResult<TraceResult>)
    }

    /** 上传结果回调 */
    var callback: UploadCallback? = null

    /** 日志上传目标 API 配置 */
    var apiConfig: TraceApiConfig = TraceApiConfig()

    /**
     * 日志上传 API 地址配置
     */
    class TraceApiConfig : RequestTag() {
        // The tag string serves as the upload endpoint address.
        override fun tag(): String {
            return "https://tr.example"
        }
    }
}
