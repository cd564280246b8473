/*
 * Immutable holder that pairs a payload with a load status and an optional message. The loading
 * and success factories both build a resource whose message is null.
 */
package com.seldatra.android.framework.repository;

public class Resource<T> {

    public enum Status {
        SUCCESS, FAILED, LOADING
    }

    public final Status status;

    public final T data;

    public final String message;

    public Resource(Status status, T data, int code, String error) {
        this.status = status;
        this.data = data;
        this.message = error;
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, 0, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, 0, null);
    }
}
