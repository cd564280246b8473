/*
 * Network failure exception whose code defaults to network.error. It also has fields for the
 * request's elapsed time in milliseconds and its HTTP status.
 */
package com.seldatra.android.network.exception;

import com.seldatra.android.network.R;

import app.executor.AppRuntime;

public class NetworkException extends BaseException {

    public long networkTimeMs;
    public int httpStatus;

    public NetworkException() {
        super("network.error", AppRuntime.getApplication().getString(R.string.idadyy_err_network_not_available));
    }

    public NetworkException(String message) {
        super("network.error", message);
    }

    public NetworkException(String code, String message) {
        super(code, message);
    }
}
