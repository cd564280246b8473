/*
 * Reads and writes string values in the private "PreferencesTool" preference file; getPref returns
 * defValue when the key is missing.
 */
package app.bridge.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    /**
     * 获取Sharedpreference保存的内容
     */
    public static String getPref(Context context, String key, String defValue) {
        SharedPreferences pref = context.getSharedPreferences("PreferencesTool",
                Context.MODE_PRIVATE);
        String result = pref.getString(key, defValue);
        return result;
    }

    public static boolean putPref(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("PreferencesTool",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(key, value);
        // commit writes synchronously and returns whether the value was stored.
        return ed.commit();
    }

}
