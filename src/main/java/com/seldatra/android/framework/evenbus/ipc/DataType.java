/*
 * Lists the kinds of value an IPC payload may be tagged as.
 */
package com.seldatra.android.framework.evenbus.ipc;

public enum DataType {

    STRING,
    INTEGER,
    BOOLEAN,
    LONG,
    FLOAT,
    DOUBLE,
    PARCELABLE,
    SERIALIZABLE,
    BUNDLE,
    JSON,
    UNKNOWN
}
