/*
 * Opens a video player activity for the script and sends its result back through the caller's
 * callback. videoPlayerOpen stores the callback under a random requestCode, then launches
 * PlayVideoViewActivity with the args on the UI thread. onActivityResult removes the entry for the
 * returned code and passes on the activity's "msg" array. Calls with null or empty args do
 * nothing, as does videoPlayerClose, and handleCall always returns null.
 */
package app.bridge;

import android.content.Intent;

import com.veltelix.video.PlayVideoViewActivity;

import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.CocosActivity;

import app.bridge.util.RandomUtil;

public class VideoPlayerBridge extends BridgeModule {
    public CocosActivity activity;
    public HashMap<Integer, BridgeModule.Callback> pendingCallbacks = new HashMap<>();

    public VideoPlayerBridge(CocosActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
    }

    @Override
    public String handleCall(final String tag, final List<String> args, String msg, Callback callback) {
        final int requestCode = RandomUtil.randomInt(0x01, 1000000);

        switch (tag) {
            case "videoPlayerOpen":
                if (args != null && args.size() > 0) {
                    // Put in the map on the calling thread before the launch is posted, so the
                    // entry exists before any result can return.
                    pendingCallbacks.put(requestCode, callback);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PlayVideoViewActivity.launch(activity, args, requestCode);
                        }
                    });
                }
                break;
            case "videoPlayerClose":
                break;
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The entry is removed as its result arrives.
        Callback callback = pendingCallbacks.remove(requestCode);
        // No callback fires when the player returns no data or an empty msg array, but the entry
        // has already been removed.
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
