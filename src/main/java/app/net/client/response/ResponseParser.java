package app.net.client.response;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns an OkHttp Response into a value of type T; implementations here read the body and may
 * return null.
 */
public interface ResponseParser<T> {
    T parse(Response response) throws IOException;
}
