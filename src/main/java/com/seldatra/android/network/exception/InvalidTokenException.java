/*
 * Signals a rejected user token, with the code user.token.invalid and a localized message from app
 * resources.
 */
package com.seldatra.android.network.exception;

import com.seldatra.android.network.R;

import app.executor.AppRuntime;

public class InvalidTokenException extends BaseException {
    public InvalidTokenException() {
        super("user.token.invalid", AppRuntime.getApplication().getString(R.string.idadyy_err_token_invalid));
    }
}
