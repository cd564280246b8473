/*
 * Holds a request's URL and options and turns them into an OkHttp Call. createCall asks the
 * subclass for a body first, then for a Request built around it, stores that Request, and returns
 * a new Call from the given client.
 */
package app.net.client.request;

import app.network.http.HttpRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class BaseRequest<T, SELF> {
    /**
     * The tag is set to null in the only constructor and is passed to Request.Builder.tag by
     * subclasses.
     */
    public final String tag;
    public String url;
    /**
     * Overwritten each time createCall runs, so it holds the most recently built request.
     */
    public transient Request request;
    public transient HttpRequest options;

    public BaseRequest(HttpRequest opts) {
        this.options = opts;
        this.url = opts.url;
        tag = null;
    }

    /**
     * Build request
     *
     * @param body body for request
     * @return request
     */
    public abstract Request buildRequest(RequestBody body);

    /**
     * Build body
     *
     * @return body
     */
    public abstract RequestBody buildBody();

    /**
     * 创建okhttp3的请求
     *
     * @param client 全局的httpClient
     * @return call
     */
    public Call createCall(OkHttpClient client) {
        RequestBody body = buildBody();
        if (body != null) {
            request = buildRequest(body);
        } else {
            request = buildRequest(null);
        }
        return client.newCall(request);
    }
}
