// Stand-in for the Sobot chat SDK's API object (com.sobot.chat.api): its context and its API version.
package com.sobot.chat.api;

import android.content.Context;

public class ZhiChiApiImpl {

    public static String version = "";
    public Context context;

    public static Context a(ZhiChiApiImpl api) {
        return api.context;
    }

    public static String a() {
        return version;
    }
}
