/*
 * Runnable that asks the system to install an APK by viewing args[0] as a file Uri with the
 * package-archive MIME type.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.List;

import org.cocos2dx.javascript.CocosActivity;

public class InstallApkTask implements Runnable {

    public final List args;
    public final CocosActivity activity;

    public InstallApkTask(BridgeHost host, List args, CocosActivity activity) {
        this.args = args;
        this.activity = activity;
    }

    public void run() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start as its own task, and no result is sent back to the
        // bridge.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkFile = new File((String)args.get(0));
        Uri uri = Uri.fromFile(apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

}
