/*
 * Reports a response that could not be parsed, with the code parse.error and a localized message.
 */
package com.seldatra.android.network.exception;

import com.seldatra.android.network.R;

import app.executor.AppRuntime;

public class ParseException extends BaseException {

    public ParseException() {
        super("parse.error", AppRuntime.getApplication().getString(R.string.idadyy_err_parse_failed));
    }
}
