/*
 * Builds a POST request for the body supplied by the base class. It writes the body length into
 * options.headers as Content-Length before copying those headers onto the builder.
 */
package app.net.client.request;

import app.network.http.HttpLog;
import app.network.http.HttpRequest;

import app.net.client.body.MediaRequest;

import lib.http.util.HttpUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Post 请求
 */
public class PostRequest<T> extends MediaRequest<T, PostRequest<T>> {
    public PostRequest(HttpRequest opts) {
        super(opts);
    }

    @Override
    public Request buildRequest(RequestBody body) {

        // 添加Content-Length
        try {
            // The body is used directly here, so a null body throws. The header also stays in the
            // shared options map.
            options.headers.put("Content-Length", String.valueOf(body.contentLength()));
        } catch (IOException e) {
            // On an IOException the error is only logged and the request is built without
            // Content-Length.
            HttpLog.log(e.getMessage());
        }

        Request.Builder builder = new Request.Builder();
        HttpUtils.Companion.addHeaders(builder, options.headers);
        return builder.post(body).url(url).tag(tag).build();
    }
}
