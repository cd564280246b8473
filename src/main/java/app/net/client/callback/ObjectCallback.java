/*
 * Parses a 2xx or 304 response with a TypedResponseParser built from the listener's responseType
 * and sends the result to handleResult. The parser's output must itself be a ResponseResult.
 */
package app.net.client.callback;

import com.seldatra.android.network.ResponseResult;

import app.network.http.ResponseCallback;

import app.net.client.response.TypedResponseParser;
import app.net.client.response.ResponseParser;

import java.net.HttpURLConnection;

import okhttp3.Response;

/**
 * Object 请求结果回调
 *
 */
public class ObjectCallback<T> extends BaseCallback<T> {
    /**
     * AnnotatedCallback reuses this parser but treats its output as raw data instead of a
     * ResponseResult.
     */
    public ResponseParser<T> parser;

    public ObjectCallback(ResponseCallback<T> listener) {
        super(listener);

        parser = new TypedResponseParser<>(listener.responseType());
    }

    @Override
    public void onResponse(Response response) {
        if (response.isSuccessful() || response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            try {
                // If the parser returns anything else, the ClassCastException is caught below and
                // reported through handleError.
                ResponseResult result = (ResponseResult) parser.parse(response);
                handleResult(response, result);
            } catch (Throwable e) {
                handleError(response, e);
            }
        } else {
            handleError(response, null);
        }
    }
}
