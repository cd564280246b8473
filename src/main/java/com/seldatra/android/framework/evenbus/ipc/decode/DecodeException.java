/*
 * Checked exception for decode failures, whose four constructors pass any given message and cause
 * straight through to Exception.
 */
package com.seldatra.android.framework.evenbus.ipc.decode;

public class DecodeException extends Exception {
    public DecodeException() {
    }

    public DecodeException(String message) {
        super(message);
    }

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public DecodeException(Throwable cause) {
        super(cause);
    }
}
