package app.bridge;

import android.content.Intent;

import java.util.List;

import org.cocos2dx.javascript.CocosActivity;

/**
 * Base of the script bridge modules: answers a command with a return value or later through its
 * Callback, and receives the host activity's lifecycle events.
 */
public class BridgeModule implements BridgeHost {

    public CocosActivity hostActivity;

    /**
     * Results arrive as varargs strings, so a reply may carry none or several.
     */
    public interface Callback {
        void onResult(String... results);
    }

    public BridgeModule(CocosActivity activity) {
        this.hostActivity = activity;
    }

    /**
     * The base answers every command with null; subclasses override it to return a value or reply
     * later.
     */
    public String handleCall(String command, List<String> params, String callbackId, Callback callback) {
        return null;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    public void onShow() {
    }

    public void onHide() {
    }
}
