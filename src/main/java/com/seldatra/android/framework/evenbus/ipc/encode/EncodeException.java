/*
 * Checked exception for encode failures, whose four constructors pass any given message and cause
 * straight through to Exception.
 */
package com.seldatra.android.framework.evenbus.ipc.encode;

public class EncodeException extends Exception {

    public EncodeException() {
    }

    public EncodeException(String message) {
        super(message);
    }

    public EncodeException(String message, Throwable cause) {
        super(message, cause);
    }

    public EncodeException(Throwable cause) {
        super(cause);
    }
}
