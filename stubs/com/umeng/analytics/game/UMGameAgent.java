// Stand-in for Umeng's game analytics module (com.umeng.analytics.game), which no registry serves: it notes each call.
package com.umeng.analytics.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UMGameAgent {

    /** Each call as "method level". */
    public static final List<String> calls = new ArrayList<>();

    public static void init(Context context) {
        calls.add("init");
    }

    public static void startLevel(String level) {
        calls.add("startLevel " + level);
    }

    public static void failLevel(String level) {
        calls.add("failLevel " + level);
    }

    public static void finishLevel(String level) {
        calls.add("finishLevel " + level);
    }
}
