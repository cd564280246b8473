/*
 * Runnable that opens another installed app by asking the package manager for the launch intent of
 * the package named in args[0].
 */
package app.bridge;

import android.content.Intent;

import java.util.List;

import org.cocos2dx.javascript.CocosActivity;

public class LaunchAppTask implements Runnable {

    public final CocosActivity activity;
    public final List args;

    public LaunchAppTask(BridgeHost host, CocosActivity activity, List args) {
        this.activity = activity;
        this.args = args;
    }

    @Override
    public void run() {
        try {
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage((String)args.get(0));
            activity.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
