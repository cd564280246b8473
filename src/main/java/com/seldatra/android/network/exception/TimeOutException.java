/*
 * Network timeout, kept under NetworkException, with the code network.timeout and a localized
 * message.
 */
package com.seldatra.android.network.exception;

import com.seldatra.android.network.R;

import app.executor.AppRuntime;

public class TimeOutException extends NetworkException {

    public TimeOutException() {
        super("network.timeout", AppRuntime.getApplication().getString(R.string.idadyy_err_network_timeout));
    }
}
