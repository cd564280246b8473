/*
 * Base for requests that send no payload: buildBody always returns null, so nothing in the options
 * becomes a request body.
 */
package app.net.client.body;

import app.network.http.HttpRequest;
import app.net.client.request.BaseRequest;

import okhttp3.RequestBody;

public abstract class NullBodyRequest<T, R extends NullBodyRequest> extends BaseRequest<T, R> {
    public NullBodyRequest(HttpRequest options) {
        super(options);
    }

    @Override
    public RequestBody buildBody() {
        return null;
    }
}
