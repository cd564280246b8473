package com.seldatra.android.network.result;

/**
 * Envelope without data, read for ResponseResult<Void> replies.
 */
public class SimpleResponse extends BaseResult {
    /**
     * Only code and message are read; there is no data field.
     */
    public int code;
    public String message;
}
