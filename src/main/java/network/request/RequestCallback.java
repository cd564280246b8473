package network.request;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import app.net.client.callback.BaseCallback;

/**
 * Adapts OkHttp's asynchronous Callback to a BaseCallback: transport failures go to handleError
 * with no response, and every response, whatever its status, goes to onResponse.
 */
public class RequestCallback implements Callback {
    public final BaseCallback listener;

    public RequestCallback(RequestExecutor executor, BaseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        listener.handleError(null, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        listener.onResponse(response);
    }
}
