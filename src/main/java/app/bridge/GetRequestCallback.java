/*
 * Turns the HTTP layer's string response for a GET request from NetworkBridge into script callback
 * codes. A successful result passes ("200", body). A null or unsuccessful result passes ("-1",
 * ""). On failure, status 401 maps to "401" and everything else to "-1", always with an empty
 * second value.
 */
package app.bridge;

import android.util.Log;

import com.seldatra.android.network.ResponseResult;

import app.network.http.ResponseCallback;

import java.lang.reflect.Type;

public class GetRequestCallback extends ResponseCallback<String> {
    public final BridgeModule.Callback callback;

    /**
     * The bridge argument is ignored; only the script callback is kept.
     */
    public GetRequestCallback(NetworkBridge networkBridge, BridgeModule.Callback callback) {
        this.callback = callback;
    }

    @Override
    public Type responseType() {
        // Asks the HTTP layer to deliver the body as a plain String rather than a parsed object.
        return String.class;
    }

    @Override
    public void onSuccess(ResponseResult<String> responseResult) {
        if(responseResult!=null) {
            Log.d("Network", "" + responseResult.data);

            if (responseResult.isSuccess()) {
                callback.onResult("200", responseResult.data);
            } else {
                callback.onResult("-1", "");
            }
        } else {
            callback.onResult("-1", "");
        }
    }


    @Override
    public void onFailure(ResponseResult<String> result) {
        if(result != null) {
            Log.d("Network", new StringBuilder().append("code:").append(result.httpStatus).append(" data:").append(result.data).toString());
            // An HTTP status of 401 is passed on as "401" so the script can tell an auth failure
            // from other errors.
            if (result.httpStatus == 401) {
                callback.onResult("401", "");
            } else {
                callback.onResult("-1", "");
            }
        } else {
            callback.onResult("-1", "");
        }
    }
}
