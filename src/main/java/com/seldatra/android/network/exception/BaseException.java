/*
 * Base exception for network errors that holds a string code and a message, and toString returns
 * that message.
 */
package com.seldatra.android.network.exception;

import com.seldatra.android.network.R;

import app.executor.AppRuntime;

public class BaseException extends Exception {
    public String code;
    public String msg;
    public String cause;

    public BaseException() {
        // The no-argument form reads its localized message from the app resources through
        // AppRuntime.
        this(AppRuntime.getApplication().getString(R.string.idadyy_err_base));
    }

    @Override
    public String toString() {
        return msg;
    }

    public BaseException(String message) {
        // A message given without a code gets the generic biz.exception code.
        this("biz.exception", message);
    }

    public BaseException(String code, String message) {
        this.code = code;
        this.msg = message;
    }
}
