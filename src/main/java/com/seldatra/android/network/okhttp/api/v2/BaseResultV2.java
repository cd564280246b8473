/*
 * Result base that declares retcode and message, annotated with the parameter names code and
 * message, and decoded with DefaultHttpAdapter.
 */
package com.seldatra.android.network.okhttp.api.v2;

import androidx.annotation.Keep;

import com.seldatra.android.network.result.BaseResult;

import app.common.core.http.extension.support.adapter.DefaultHttpAdapter;
import app.common.core.http.annotation.DecodeAs;
import app.common.core.http.annotation.ParamName;

@DecodeAs(DefaultHttpAdapter.class)
public class BaseResultV2 extends BaseResult {
    @ParamName("code")
    @Keep
    public int retcode;

    @ParamName("message")
    @Keep
    public String message;
}
