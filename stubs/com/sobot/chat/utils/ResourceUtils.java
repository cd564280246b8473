// Stand-in for the Sobot chat SDK's resource lookup (com.sobot.chat.utils): a string resource by name.
package com.sobot.chat.utils;

import android.content.Context;

public class ResourceUtils {

    public static String getResString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
