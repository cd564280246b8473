/*
 * Reads pending trace rows, groups them by trace type, splits each group into batches and posts
 * each batch as a signed JSON request to a type-specific path. All state lives in the companion:
 * inFlight holds the running uploads by tag, and queue holds the requests waiting to start. When a
 * response arrives, UploadResultCallback removes the tag, deletes or retries the rows and calls
 * drainQueue. drainQueue sends the next waiting request or starts a new read pass. Loading the
 * companion first resets every attempt count and sets the default config.
 */
package app.trace.upload

import app.common.text.concat.newBuilder
import app.executor.AppRuntime
import app.network.http.HttpManager
import app.network.http.HttpRequest
import app.network.http.ServerAddress
import app.trace.db.TraceDatabase
import app.trace.event.TraceHolder
import app.util.GsonUtils
import com.seldatra.android.network.ResponseResult
import com.seldatra.android.tracer.trace.api.TraceResult
import com.seldatra.android.tracer.trace.db.DTOTrace
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.TreeMap
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue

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
    class TraceApiConfig : ServerAddress() {
        // The upload endpoint address.
        override fun baseUrl(): String {
            return "https://tr.example"
        }
    }

    /**
     * 上传控制器
     *
     * 设计要求：
     * 1. 上传请求必须不超过 config.maxUploads 个
     */
    companion object {

        /**
         * Fed by TraceEventTask when uploadImmediately is off.
         */
        lateinit var batchCounter: BatchListener
        internal lateinit var config: UploadConfig
        /**
         * instance is the companion itself, so TraceUploader.instance.uploadPending() calls the
         * companion method.
         */
        val instance get() = this

        init {
            val db = TraceDatabase.getInstance(AppRuntime.getApplication()!!)
            try {
                // Every attempt count goes back to 0 on start, so rows that hit three failures in
                // an earlier run are read again.
                db.writableDb.execSQL("UPDATE tb_trace SET retry_count=0")
            } catch (e: Exception) {
            }

            batchCounter = BatchCounter()

            // 采用默认配置
            config = UploadConfig().apply {
                batchSize = 5
                readLimit = 20
                maxUploads = 1
                uploadImmediately = true
            }
        }

        fun setConfig(config: UploadConfig) {
            this.config = config
        }


        //queue
        val inFlight = HashMap<String, TraceUploader>()
        /**
         * Requests that arrive while config.maxUploads uploads are running wait here in FIFO
         * order.
         */
        private val queue = LinkedBlockingQueue<UploadRequest>()

        fun drainQueue(controller: Companion) {
            // With a request waiting, one is sent now; with none waiting and none running, a new
            // database pass starts. Uploads therefore keep going until no readable rows remain.
            if (queue.size > 0) {
                // 仅构建调试信息，不输出
                newBuilder("queue poll start ").append(queue.size).toString()

                val poll = queue.poll()

                newBuilder("queue poll end   ").append(queue.size).toString()

                if (poll != null) {
                    controller.send(poll)
                }

            }else if(inFlight.size == 0) {
                // 继续发送
                uploadPending()
            }
        }

        /**
         * 发送数据
         */
        fun send(req: UploadRequest) {
            // Only config.maxUploads uploads run at once; any further request waits in the queue until a
            // running upload finishes and drains it.
            if (inFlight.size >= config.maxUploads) {
                queue.offer(req)

                // 仅构建调试信息，不输出
                "queue offer end ${queue.size} tag:${req.tag}"
                return
            }

            // Each request gets its own TraceUploader, whose callback updates the database after
            // the response.
            val uploader = TraceUploader(req)
            uploader.callback = UploadResultCallback()
            val obj = TreeMap<String, Any?>()
            assert(TraceHolder.params != null) { "sTrace not impl" }
            // The TreeMap keeps keys sorted, which the signing loop relies on. It holds the common
            // parameters, the JSON-encoded records under "logs" and the time in seconds under
            // "ts".
            obj.putAll(TraceHolder.params!!.result)
            obj["logs"] = GsonUtils.toJson(uploader.request.records)
            obj["ts"] = (Calendar.getInstance().timeInMillis / 1000).toString()

            // 签名原文：按 key 排序拼接，跳过空 key、"_" 开头的 key 及 sign/sign_type，末尾追加密钥
            val valueBuffer = StringBuffer()
            for (en in obj.entries) {
                val key = en.key
                if (key.isNotEmpty() && !key.startsWith("_") && "sign" != key && "sign_type" != key) {
                    valueBuffer.append(key)
                    valueBuffer.append("=")
                    valueBuffer.append(en.value)
                    valueBuffer.append("&")
                }
            }
            // Removes the last "&". "logs" and "ts" always pass the filter, so at least one pair
            // was appended.
            valueBuffer.deleteCharAt(valueBuffer.length - 1)
            // The fixed suffix follows the last pair, so the hash covers the sorted pairs and that
            // suffix.
            val signText = valueBuffer.append("<sign-secret>").toString()

            var sMd5 = ""
            val messageDigest: MessageDigest
            try {
                // The digest of the string's UTF-8 bytes becomes 32 lowercase hex characters; if
                // MD5 is unavailable, sign is sent empty.
                messageDigest = MessageDigest.getInstance("MD5")
                val bytes = signText.toByteArray()
                // 对该byte数组进行MD5运算
                val result = messageDigest.digest(bytes)
                val buffer = StringBuffer()
                // 把数组每⼀字节循环后换成16进制数字
                for (b in result) {
                    // 把负数转换为正数
                    var intValue = b.toInt() and 0xff
                    // Pads single-digit bytes, so 0x0a becomes "0a" rather than "a" and each byte
                    // gives two characters.
                    if (intValue < 16) {
                        // 小于两位补0
                        buffer.append("0")
                    }
                    buffer.append(Integer.toHexString(intValue))
                }
                sMd5 = buffer.toString() // 转换为16进制字符串
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

            // sign is added after hashing, and the loop skips it anyway, so it is never part of
            // its own input.
            obj.put("sign", sMd5)

            val baseApi = uploader.apiConfig.baseUrl()
            // Types "4", "2" and "3" have their own paths; "1" and any other type post to
            // v2/event.
            val mApi = when (uploader.request.type) {
                "4" -> "v2/task"
                "2" -> "v2/activity"
                "3" -> "v2/system"
                else -> "v2/event"
            }

            val request = HttpRequest(baseApi, mApi).apply {
                body = GsonUtils.toJson(obj)
                contentType = "application/json;charset=utf-8"
            }
            val handler = UploadResponseHandler(uploader, uploader.request)
            HttpManager.executePost(request, handler)

            // Registering the tag marks the upload as running; UploadResultCallback removes it and
            // ignores tags it cannot find.
            inFlight[req.tag] = uploader
            // 仅构建调试信息，不输出
            "${req.tag} is execute size:${inFlight.size}"
        }

        /**
         * 外部启动上传
         */
        fun uploadPending() {
            // A new pass starts only when nothing is queued and nothing is running.
            if (queue.size > 0 || inFlight.size > 0) {
                return
            }

            val db = TraceDatabase.getInstance(AppRuntime.getApplication()!!)

            // Only rows with fewer than 3 attempts are read, oldest first, and at most config.readLimit
            // of them per pass.
            val cursor = db.writableDb.rawQuery(
                "select * from tb_trace WHERE retry_count<3 ORDER BY timestamp ASC limit ?",
                arrayOf(config.readLimit.toString()))

            val list = ArrayList<DTOTrace>()

            while (cursor.moveToNext()) {
                val trace = DTOTrace()

                val id = cursor.getString(cursor.getColumnIndex("_id"))
                trace.setId(id)

                val dataBlob = cursor.getBlob(cursor.getColumnIndex("data"))
                var params: Any? = null

                try {
                    val str_in = ByteArrayInputStream(dataBlob)
                    val obj_in = ObjectInputStream(str_in)
                    params = obj_in.readObject()

                    obj_in.close()
                    str_in.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: ClassNotFoundException) {
                    e.printStackTrace()
                }
                trace.params(params as Map<String, String>)

                val retryCount = cursor.getInt(cursor.getColumnIndex("retry_count"))
                trace.setRetryCount(retryCount)

                val ts = cursor.getLong(cursor.getColumnIndex("timestamp"))
                trace.setTimestamp(ts)

                list.add(trace)
            }
            if (!cursor.isClosed) {
                cursor.close()
            }

            if (list.size == 0) {
                return
            }

            // 仅构建调试信息，不输出
            newBuilder("list size ").append(list.size).append(" will upload").toString()

            // Groups rows by their "__t_cie_" value, with a missing value taken as "1", so each
            // request carries one trace type. LinkedHashMap keeps the groups in order of first
            // appearance, which follows timestamp order.
            val map =
                LinkedHashMap<Any, ArrayList<DTOTrace>>()
            for (trace in list) {
                val cieFlag = trace.params["__t_cie_"] ?: "1"

                val gp = map.getOrPut(cieFlag) {
                    ArrayList()
                }
                gp.add(trace)
            }

            map.values.forEach {
                val chunks = ArrayList<List<DTOTrace>>()
                var end = it.size
                var step = config.batchSize
                var start = 0

                // 按大小分页
                while (start < it.size) {
                    // The last chunk is shortened to what remains. With batchSize=5 and 12 rows, the
                    // chunks are [0,5), [5,10) and [10,12).
                    if (start + config.batchSize > end) {
                        step = end - start
                    }

                    // subList returns views onto the group list, not copies.
                    chunks.add(it.subList(start, start + step))

                    start += config.batchSize
                }

                chunks.forEach { list ->
                    // 按大小发送
                    val req = UploadRequest()
                    list.forEach { it ->
                        req.ids.add(it.getId())

                        // All rows of a group share this flag, so req.type ends up as the group's
                        // type, or keeps the default "1".
                        it.params["__t_cie_"]?.let { cie ->
                            req.type = cie.toString()
                        }

                        val params = it.params
                        // A row with empty parameters still adds its id, so a successful upload
                        // deletes it, but it adds no record.
                        if (params.isEmpty()) {
                            return@forEach
                        }

                        req.records.add(params)
                    }

                    req.tag = UUID.randomUUID().toString()

                    // With the default maxUploads of 1, only the first send of a pass starts at
                    // once; the rest wait in the queue and leave one at a time through drainQueue.
                    send(req)
                }
            }
        }
    }
}
