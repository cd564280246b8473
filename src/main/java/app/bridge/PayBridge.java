/*
 * Lets the script ask for the last payment result by launching MiddleActivity for a result and
 * routing that result back to the caller. Each call draws a random requestCode. For
 * getLastPayResult, the callback is stored under that code on the UI thread before the activity
 * starts. onActivityResult looks the callback up by the code it receives. The pay tag does
 * nothing, and handleCall always returns null.
 */
package app.bridge;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

import org.alrivo.util.MiddleActivity;
import org.cocos2dx.javascript.CocosActivity;

import app.bridge.util.RandomUtil;

public class PayBridge extends BridgeModule {
    /**
     * Keyed by the random requestCode each call draws, so results from separate launches reach
     * their own callbacks.
     */
    public HashMap<Integer, BridgeModule.Callback> pendingCallbacks = new HashMap<Integer, Callback>();
    public CocosActivity activity;

    public PayBridge(CocosActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        //onResume
    }

    @Override
    public String handleCall(String tag, List<String> args, String msg, final Callback callback) {
        // 为了区分消息，所以随机函数构造 requestCode
        final int requestCode = RandomUtil.randomInt(0x01, 1000000);

        switch (tag) {
            case "pay":
                break;
            case "getLastPayResult":
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before MiddleActivity.start so the callback is already in place
                        // when the result comes back.
                        pendingCallbacks.put(requestCode, callback);
                        Bundle data = new Bundle();
                        data.putString("tag", "getLastPayResult");
                        data.putInt("requestCode", requestCode);
                        MiddleActivity.start(activity, data, requestCode);
                    }
                });
            default:
                break;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A requestCode that is not in the map yields null and is ignored. The callback receives
        // the whole "msg" string array, but only when it has at least one element.
        BridgeModule.Callback callback = pendingCallbacks.get(requestCode);

        if (callback != null && data != null) {
            String[] msg = data.getStringArrayExtra("msg");
            if (msg != null && msg.length > 0) {
                callback.onResult(msg);
            }
        }
    }

    @Override
    public void onDestroy() {

    }
}
