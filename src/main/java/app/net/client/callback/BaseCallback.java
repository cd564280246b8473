package app.net.client.callback;

import com.google.gson.JsonParseException;
import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.network.exception.BaseException;
import com.seldatra.android.network.exception.NetworkException;
import com.seldatra.android.network.exception.ParseException;

import app.network.http.ResponseCallback;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * Callback基类
 *
 */
public abstract class BaseCallback<T> {
    /**
     * Each outcome is reported to this listener by handleResult or handleError.
     */
    public final ResponseCallback<T> listener;

    public BaseCallback(ResponseCallback<T> listener) {
        this.listener = listener;
    }

    /**
     * 解析返回内容，子类需要覆盖这个方法实现自己的类型转换
     *
     * @param response response
     */
    public abstract void onResponse(Response response);

    /**
     * 解析返回内容错误
     *
     * @param error error
     */
    public void onFailure(Exception error) {
        // With no response, handleError reports the raw error unchanged.
        handleError(null, error);
    }

    /**
     * 处理返回的数据
     *
     * @param response 回复
     * @param result   原始响应结果
     */
    public void handleResult(Response response, ResponseResult result) {
        // for the HTTP status
        result.httpStatus = (response.networkResponse() != null) ? response.networkResponse().code() : response.code();

        // for headers
        Map<String, String> headers = parseHeaders(response.headers());
        if (headers != null && headers.size() > 0) {
            result.headers.putAll(headers);
        }
        // A result that is not a success goes to onFailure, a 304 goes to onNotModified, and
        // anything else goes to onSuccess.
        if (!result.isSuccess()) {
            this.listener.onFailure(result);
        } else if (result.httpStatus == HttpURLConnection.HTTP_NOT_MODIFIED) {
            this.listener.onNotModified(result);
        } else {
            listener.onSuccess(result);
        }
    }

    /**
     * 处理访问错误
     */
    public void handleError(Response response, Throwable error) {
        // Every error result has code -1 and is delivered through onFailure.
        ResponseResult result = new ResponseResult();
        result.code = -1;

        if (response != null) {
            // for the HTTP status
            result.httpStatus = (response.networkResponse() != null) ? response.networkResponse().code() : response.code();

            // for headers
            Map<String, String> headers = parseHeaders(response.headers());
            if (headers != null && headers.size() > 0) {
                result.headers.putAll(headers);
            }
            result.message = response.message();
            // A JSON parse failure becomes a ParseException carrying the message. Other errors are
            // kept as thrown; with none, a network response gives a NetworkException.
            if (error instanceof JsonParseException) {
                BaseException exception = new ParseException();
                exception.cause = error.getMessage();
                result.error = exception;
            } else if (error != null) {
                result.error = error;
            } else if (response.networkResponse() != null) {
                result.error = new NetworkException(response.message());
            }
        } else {
            result.error = error;
        }

        this.listener.onFailure(result);
    }

    /**
     * Returns null, not an empty map, when there are no headers. A repeated header name keeps only
     * its last value.
     */
    public final Map<String, String> parseHeaders(Headers headers) {
        Map<String, String> result = null;
        if (headers != null && headers.size() != 0) {
            result = new HashMap<>();

            for (int i = 0; i < headers.size(); ++i) {
                result.put(headers.name(i), headers.value(i));
            }
        }

        return result;
    }
}
