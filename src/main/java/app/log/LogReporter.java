/*
 * Logs the message with the throwable's stack trace at error level under tag LogReporter.
 */
package app.log;

import android.util.Log;

public class LogReporter {

    public static void report(String msg, Throwable t) {
        Log.e("LogReporter", msg, t);
    }
}
