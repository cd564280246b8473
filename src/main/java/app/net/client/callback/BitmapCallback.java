/*
 * Decodes a 2xx response into a Bitmap with a BitmapResponseParser sized from the listener's width
 * and height, wraps it in a ResponseResult, and hands it to handleResult. Decode failures and
 * non-2xx statuses go to handleError.
 */
package app.net.client.callback;

import android.graphics.Bitmap;

import com.seldatra.android.network.ResponseResult;

import app.net.client.response.BitmapResponseParser;

import okhttp3.Response;

/**
 * Bitmap 请求结果回调
 *
 */
public class BitmapCallback extends BaseCallback<Bitmap> {
    public BitmapResponseParser decoder;

    public BitmapCallback(app.common.core.http.callback.BitmapCallback listener) {
        super(listener);
        decoder = new BitmapResponseParser(listener.getWidth(), listener.getHeight());
    }

    @Override
    public void onResponse(Response response) {
        // Unlike ObjectCallback, a 304 is not accepted here, so it goes to handleError with no
        // throwable.
        if (response.isSuccessful()) {
            try {
                Bitmap data = decoder.parse(response);

                ResponseResult result = new ResponseResult();
                if (data != null) {
                    result.code = 0;
                    result.message = "OK";
                    result.data = data;
                } else {
                    // A null bitmap still goes through handleResult, marked with code -1 rather
                    // than routed as an exception.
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
