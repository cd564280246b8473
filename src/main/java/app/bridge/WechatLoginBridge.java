/*
 * Bridge module that starts WeChat or QQ login for script calls and delivers the answer later. A
 * wechatLogin call stores its callback under key 10000 on the UI thread and sends an auth request.
 * The login result comes back through onNewIntent, which looks up that same key, while
 * onActivityResult instead matches a callback by request code.
 */
package app.bridge;

import android.content.Intent;

import app.util.ToastUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.CocosActivity;

public class WechatLoginBridge extends BridgeModule {

    public CocosActivity activity;

    /**
     * 微信登录api
     */
    public final IWXAPI api;

    /**
     * 保存回调方法，异步回来的时候需要用到
     */
    public HashMap<Integer, Callback> callbacks = new HashMap<>();

    public WechatLoginBridge(CocosActivity activity) {
        super(activity);
        this.activity = activity;
        api = WXAPIFactory.createWXAPI(activity, "", true);
        api.registerApp("");
    }

    @Override
    public String handleCall(String methodName, List<String> params, String content, Callback callback) {
        switch (methodName) {
            case "wechatLogin":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is stored before the install check, so it stays registered
                        // even when WeChat is missing and no request is sent.
                        WechatLoginBridge.this.callbacks.put(10000, callback);
                        if (!api.isWXAppInstalled()) {
                            ToastUtils.showToast("");
                            return;
                        }
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "none";
                        api.sendReq(req);
                    }
                });
                break;

            case "qqLogin":
                activity.runOnUiThread(QqLoginRunnables.loginTask);
                break;

        }
        // Every method name, known or not, returns null; results are delivered only through
        // callbacks.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback != null && data != null) {
            String[] msg = data.getStringArrayExtra("data");
            // Only a non-empty "data" string array is passed on; otherwise the callback is not
            // invoked.
            if (msg != null && msg.length > 0) {
                callback.onResult(msg);
            }
        }

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        // 微信登录回调
        int action = intent.getIntExtra("action", 0);
        // An intent without an "action" extra reads as 0 and is ignored; any other value forwards
        // the "result" array to the stored wechatLogin callback.
        switch (action) {
            case 0:
                break;
            default:
                Callback callback = callbacks.get(10000);
                if (callback != null) {
                    String[] msg = intent.getStringArrayExtra("result");
                    if (msg != null && msg.length > 0) {
                        callback.onResult(msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
    }

}
