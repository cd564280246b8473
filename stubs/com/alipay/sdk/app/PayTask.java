// Stand-in for the Alipay SDK's PayTask (not served on Maven): answers "user cancelled" unless a test set a reply.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;

public class PayTask {

    private static Map<String, String> reply;

    public PayTask(Activity activity) {
    }

    /** Sets the reply of every later payV2 call; null restores the default (resultStatus 6001). */
    public static void setReply(Map<String, String> map) {
        reply = map;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        return reply != null ? reply : Collections.singletonMap("resultStatus", "6001");
    }
}
