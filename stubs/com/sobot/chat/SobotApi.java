// Stand-in for the Sobot chat SDK entry (com.sobot.chat), not served at the version called: it records what it is given.
package com.sobot.chat;

import android.content.Context;

import com.sobot.chat.api.model.Information;
import com.sobot.chat.listener.NewHyperlinkListener;

public class SobotApi {

    /** The Information of the last chat started. */
    public static Information lastInformation;
    public static String appKey;
    public static NewHyperlinkListener hyperlinkListener;

    public static void initSobotSDK(Context context, String appkey, String partnerId) {
        appKey = appkey;
    }

    public static void startSobotChat(Context context, Information info) {
        lastInformation = info;
    }

    public static void setNewHyperlinkListener(NewHyperlinkListener listener) {
        hyperlinkListener = listener;
    }
}
