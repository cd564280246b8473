/*
 * Saves a 2xx response as a File through a FileResponseParser and passes the wrapped
 * ResponseResult to handleResult. Thrown errors and non-2xx statuses go to handleError.
 */
package app.net.client.callback;

import com.seldatra.android.network.ResponseResult;

import app.net.client.response.FileResponseParser;

import java.io.File;

import okhttp3.Response;

/**
 * 文件请求结果回调
 *
 */
public class FileCallback extends BaseCallback<File> {
    public FileResponseParser decoder;

    public FileCallback(app.common.core.http.callback.FileCallback listener) {
        super(listener);
        // The parser is given the listener object itself.
        decoder = new FileResponseParser(listener);
    }

    @Override
    public void onResponse(Response response) {
        if (response.isSuccessful()) {
            try {
                File data = decoder.parse(response);

                ResponseResult result = new ResponseResult();
                if (data != null) {
                    result.code = 0;
                    result.message = "OK";
                    result.data = data;
                } else {
                    // A null file is still sent through handleResult, but with code -1 instead of
                    // 0.
                    result.code = -1;
                    result.message = "OK";
                }

                handleResult(response, result);
            } catch (Throwable throwable) {
                handleError(response, throwable);
            }
        } else {
            handleError(response, null);
        }
    }
}
