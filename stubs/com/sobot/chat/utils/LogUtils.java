// Stand-in for the Sobot chat SDK's logger (com.sobot.chat.utils).
package com.sobot.chat.utils;

import android.util.Log;

public class LogUtils {

    public static void i(String msg, Throwable e) {
        Log.i("sobot", msg, e);
    }
}
