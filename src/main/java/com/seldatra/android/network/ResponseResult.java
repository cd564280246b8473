/*
 * Generic response envelope in which the JSON body fills the code, message, data, a refreshed user
 * token and an error text. The transient fields hold the HTTP status, the headers and any error,
 * and stay out of serialization.
 */
package com.seldatra.android.network;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.seldatra.android.network.result.UserNewToken;

import java.util.HashMap;
import java.util.Map;

public class ResponseResult<T> {

    @Keep
    public int code = 0;
    @Keep
    public String message;
    @Keep
    public T data;
    /**
     * 用户 TOKEN 刷新信息
     */
    @SerializedName("new_user_token")
    @Keep
    public UserNewToken newToken;

    @SerializedName("err_msg")
    @Keep
    public String errMsg;

    public ResponseResult() {
        this(0, null);
    }

    public ResponseResult(int retcode, String message) {
        this.headers = new HashMap<>();
        this.code = retcode;
        this.message = message;
        this.error = null;
    }

    public String getErrorMessage() {
        // On failure it prefers message and falls back to errMsg only when message is null or
        // empty; on success it returns message as is.
        return isSuccess() ? message : (message == null || message.isEmpty() ? errMsg : message);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public transient Throwable error;

    public transient int httpStatus;

    public transient Map<String, String> headers;
}
