/*
 * Starts YouzanBrowserActivity on a url and reports the outcome through Listener: code 1 with an
 * empty message once the start call returns, or -1 when it throws.
 */
package com.veltelix.dispatch;

import android.app.Activity;
import android.content.Intent;

import com.veltelix.youzan.YouzanBrowserActivity;

/**
 * Opens the mall page in YouzanBrowserActivity.
 */
public class YouzunUtils {

    public interface Listener {
        void onResult(int code, String msg);
    }

    public static void openYouzanPage(Activity activity, String url, Listener listener) {
        try {
            Intent intent = new Intent(activity, YouzanBrowserActivity.class);
            intent.putExtra("key_url", url);
            activity.startActivity(intent);
            listener.onResult(1, "");
        } catch (Exception e) {
            // String.valueOf turns a missing exception message into the text "null" instead of a
            // null argument.
            listener.onResult(-1, String.valueOf(e.getMessage()));
        }
    }
}
