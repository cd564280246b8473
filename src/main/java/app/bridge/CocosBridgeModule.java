/*
 * Turns string commands from the Cocos game's script side into Android actions and returns their
 * answers. handleCall switches on the command name. Quick queries return a string at once. UI work
 * is posted to the UI thread and answers later through the supplied Callback. Commands that open
 * another screen for a result keep their callback in pendingCallbacks under a random request code,
 * and onActivityResult takes it back out and delivers the returned strings. storeUserModel updates
 * the shared UserModel.instance before user-aware screens open, and deleteRecursively backs the
 * removeDir command.
 */
package app.bridge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.bridge.util.Prefs;
import app.bridge.util.RandomUtil;
import app.bridge.util.StorageDirs;
import app.executor.AppRuntime;
import app.trace.event.EventTracer;
import app.util.GsonUtils;
import app.util.PackageUtils;

import cn.seldatra.android.ilisten.pinyin.R;

import com.veltelix.dispatch.YouzunUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldatra.android.browser.WebViewActivity;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.CocosActivity;
import org.cocos2dx.javascript.CocosActivityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.alrivo.model.UserModel;
import org.alrivo.util.MiddleActivity;

/**
 * @className: CocosBridgeModule.
 * @classDescription: 游戏代码桥梁类.
 */
public class CocosBridgeModule extends BridgeModule {

    /**
     * Callbacks waiting for an activity result, keyed by the random request code given to that
     * activity. Entries are added inside UI-thread runnables (feedback, share, date picker, web
     * view) and are removed only in onActivityResult.
     */
    public HashMap<Integer, Callback> pendingCallbacks = new HashMap<Integer, Callback>();
    public CocosActivity activity;
    /**
     * Last progress dialog shown by showActivityIndicator. It is read and replaced only inside
     * UI-thread runnables, so a new indicator can first dismiss the old one.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Last alert built by showAlert, kept so that a later showAlert or cancelAlert can dismiss it.
     */
    public AlertDialog alertDialog = null;

    /**
     * Keeps the activity in a CocosActivity-typed field for the game-specific calls, and also
     * hands it to BridgeModule.
     */
    public CocosBridgeModule(CocosActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Deletes depth first and returns true when there is nothing to delete (null or missing path).
     * It stops at the first child that fails and then returns false without touching the remaining
     * children or the directory itself. Example: a directory holding a and b where a fails gives
     * false, with b and the directory left in place.
     */
    public static final boolean deleteRecursively(File dir) {
        if (dir == null) {
            return true;
        }

        if (!dir.exists()) {
            return true;
        }

        if (dir.isFile()) {
            return dir.delete();
        }

        boolean result = true;
        File[] children = dir.listFiles();
        // listFiles gives null when the directory cannot be listed, so the code falls back to
        // deleting it directly; that fails if it still holds entries.
        if (children == null) {
            return dir.delete();
        }
        for (int index = 0; index < children.length; index++) {
            result = deleteRecursively(children[index]);
            if (!result) {
                break;
            }
        }

        // The directory is deleted only after every child is gone, because File.delete refuses a
        // non-empty directory.
        return result ? dir.delete() : result;
    }

    /**
     * Lifecycle hook from BridgeModule; this module keeps no state that depends on visibility.
     */
    @Override
    public void onShow() {
    }

    /**
     * Lifecycle hook from BridgeModule with nothing to release on hide.
     */
    @Override
    public void onHide() {
    }

    /**
     * Entry point for every command. params are read by position with no size check, so a missing
     * argument throws, either here or inside the posted runnable. The return value is the
     * synchronous answer, or null for commands that reply only through callback or not at all.
     */
    @Override
    public String handleCall(String cmd, List<String> params, String callbackId, Callback callback) {
        // result is never assigned, so every case that breaks out of the switch returns null.
        String result = null;
        // Used only by makeQRPicture, where it stays empty unless the image is created.
        String response = "";

        switch (cmd) {
                //有赞调用
            case "openYouzan":
                // Expects params 0 to be the page URL and params 1 to be the access token. The log
                // line masks the token.
                String url = params.get(0);
                String token = params.get(1);
                Log.d("command", "url:" + url + "," + "accessToken:" + "***");
                // Puts the token on the shared user model before the page opens; storeUserModel
                // decides what happens with the absent user JSON.
                storeUserModel(token, null);
                Runnable openRunnable = () -> {
                    YouzunUtils.openYouzanPage(activity, url, (code, msg) -> {
                        // A positive code from the helper is reported as "200" with an empty
                        // message; zero or negative is reported as "-1" with the helper's message.
                        if (code > 0) {
                            callback.onResult("200", "");
                        } else {
                            callback.onResult("-1", msg);
                        }
                    });
                };
                // The page is opened from the UI thread because it starts UI; handleCall itself
                // returns null right away.
                hostActivity.runOnUiThread(openRunnable);
                break;
            //获得设备信息
            case "getDeviceInfo":
                JSONObject json = new JSONObject();
                try {
                    // Joins the runtime device id and the MAC address with an underscore, e.g.
                    // "ID1" and "MAC1" give "ID1_MAC1".
                    json.put("deviceID", AppRuntime.getDeviceId() + "_" + AppUtils.getMacAddress());
                    json.put("model", android.os.Build.MODEL);

                    DisplayMetrics outMetrics = new DisplayMetrics();
                    WindowManager windowManager = (WindowManager)activity
                            .getSystemService(Context.WINDOW_SERVICE);
                    // getRealMetrics reports the full physical display size, without subtracting
                    // system bars, so the width is the raw pixel count.
                    windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
                    json.put("displayWidth", outMetrics.widthPixels);

                    // A second query of the same display; only its height is used.
                    DisplayMetrics heightOutMetrics = new DisplayMetrics();
                    WindowManager heightWindowManager = (WindowManager)activity
                            .getSystemService(Context.WINDOW_SERVICE);
                    heightWindowManager.getDefaultDisplay().getRealMetrics(heightOutMetrics);
                    json.put("displayHeight", heightOutMetrics.heightPixels);

                    json.put("system", "android " + Build.VERSION.RELEASE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Answered synchronously as a JSON string such as
                // {"deviceID":…,"model":…,"displayWidth":1080,"displayHeight":2400,"system":"android
                // …"}.
                return json.toString();

            //游戏cocos缓存目录
            case "getWritableFullPath":
                // Returns the cache directory path chosen by StorageDirs as the game's writable
                // root.
                return StorageDirs.getCacheDir(activity);

            //显示等待
            case "showActivityIndicator":
                // Dialogs must be created on the UI thread, so the work is posted and the command
                // returns null at once.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses any earlier indicator so that at most one stays on screen
                        // before the field is replaced.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Empty title and message, not indeterminate, and cancelable, so the user
                        // can dismiss it with Back.
                        progressDialog = ProgressDialog.show(activity, "", "", false, true);
                    }
                });
                break;

            //隐藏等待
            case "hideActivityIndicator":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field is not cleared, so repeated hide calls just dismiss the same
                        // dialog again.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
                break;

            //显示提示框
            case "showAlert":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only one alert is kept: a new showAlert closes the previous one first.
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // params 0 is the title and params 1 the message. The optional params 2, 3
                        // and 4 label the positive, neutral and negative buttons. For example,
                        // four params give a positive and a neutral button.
                        builder.setTitle(params.get(0));
                        builder.setMessage(params.get(1));
                        int size = params.size();
                        if (size > 2) {
                            // Each button listener gets this module and the callback; the listener
                            // classes decide what the callback receives.
                            builder.setPositiveButton(params.get(2), new AlertPositiveListener(CocosBridgeModule.this, callback));
                        }
                        if (size > 3) {
                            builder.setNeutralButton(params.get(3), new AlertNeutralListener(CocosBridgeModule.this, callback));
                        }
                        if (size > 4) {
                            builder.setNegativeButton(params.get(4), new AlertNegativeListener(CocosBridgeModule.this, callback));
                        }
                        alertDialog = builder.create();
                        // Not cancelable, so only a button or cancelAlert closes it. With just two
                        // params there are no buttons, and only cancelAlert can close it.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                });
                break;

            //取消提示框
            case "cancelAlert":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismisses without clicking a button, so no button listener runs and the
                        // callback gets nothing.
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                    }
                });
                break;

            //吐司
            case "toast":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // params 0 is the toast text, shown through the shared CocosActivityUtils
                        // instance.
                        CocosActivityUtils.getInstance().showToast(params.get(0));
                    }
                });
                break;
            case "openURL":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs inside the runnable, so an empty or unusable URL is
                        // silently ignored and the caller still gets null.
                        if (params.size() == 0 || !AppUtils.isUsable(params.get(0))) {
                            return;
                        }

                        String openUrl = params.get(0);
                        Uri openUri = Uri.parse(openUrl);
                        // The token (params 1) and user JSON (params 2) are stored only when both
                        // are present, that is, with at least three params.
                        if (params.size() > 2) {
                            storeUserModel(params.get(1), params.get(2));
                        }
                        //APP内打开
                        WebViewActivity.launch(activity, params.get(0), "", 3, 1);
                    }
                });
                break;
            // Shows a custom input dialog. params 0 is the title, 1 the message and 2 the initial
            // text.
            case "showInputBox":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        int layoutId;
                        layoutId = R.layout.inputbox_dialog;

                        // Inflated with no parent because AlertDialog.Builder.setView attaches the
                        // view itself.
                        View view = LayoutInflater.from(activity).inflate(layoutId, null);
                        builder.setView(view);

                        final Button cancel = view.findViewById(R.id.btn_cancel);
                        final Button confirm = view.findViewById(R.id.btn_ok);
                        final TextView titleView = view.findViewById(R.id.title);
                        final TextView messageView = view.findViewById(R.id.message);
                        final EditText editText = view.findViewById(R.id.et_content);

                        titleView.setText(params.get(0));
                        messageView.setText(params.get(1));
                        editText.setText(params.get(2));

                        // The dialog is shown before the listeners are attached. This all happens
                        // in one UI-thread run, so no click can arrive in between.
                        final Dialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();

                        // The cancel listener gets the original params, and the confirm listener
                        // gets the EditText so it reads the text at click time.
                        cancel.setOnClickListener(new InputCancelListener(CocosBridgeModule.this, dialog, callback, params));
                        confirm.setOnClickListener(new InputConfirmListener(CocosBridgeModule.this, editText, callback, dialog));
                    }
                });
                break;

            //震动
            case "vibrate":
                try {
                    // Runs on the calling thread. params 0 is a duration in milliseconds given as
                    // a decimal string, e.g. "200" gives 200 ms. Only a number-format error is
                    // caught.
                    Vibrator vibrator = ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
                    vibrator.vibrate(Long.parseLong(params.get(0)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;

            //版本更新
            case "checkAppUpdate":
                // Expects params 0 as the platform and params 1 as the app version. It answers
                // synchronously, calling the callback first with "-1" and then with "200".
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("platform", params.get(0));
                paramMap.put("thisAppVersion", params.get(1));
                callback.onResult("-1", "");
                callback.onResult("200", "");
                break;
            // 意见反馈
            case "feedback":
                Runnable feedbackRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The random code and the callback are stored in pendingCallbacks, so only
                        // a later onActivityResult with that code removes them.
                        int feedbackNum = RandomUtil.randomInt(1, 1000000);
                        pendingCallbacks.put(feedbackNum, callback);
                        String tag = "0";
                        // tag defaults to "0" when params 0 is missing, and is only logged.
                        try {
                            tag = params.get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d("command", "num:" + feedbackNum + ", tag:" + tag);
                        // The chat identity comes from the current UserModel.instance fields.
                        // isVIP is turned into text by concatenation, e.g. true becomes "true".
                        Information information = new Information();
                        information.setApp_key("YOUR_SOBOT_APP_KEY");
                        information.setUid(UserModel.instance.memberId);
                        information.setUser_name(UserModel.instance.nickName);
                        information.setUser_tels(UserModel.instance.mobile);
                        information.setIsVip("" + UserModel.instance.isVIP);
                        SobotApi.startSobotChat(activity, information);
                    }
                };
                activity.runOnUiThread(feedbackRunnable);
                break;
            // 推广
            case "promoteApp":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Uri uri = Uri.parse("market://details?id=" + params.get(0));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                            callback.onResult("1");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult("0");
                        }
                    }
                });
                break;
            // 评分
            case "rateMe":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Same as promoteApp but for this app's own package; "1" means only
                            // that the store screen was started.
                            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                            callback.onResult("1");
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult("0");
                        }
                    }
                });
                break;
            // 分享
            case "shareImage":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The random code goes both into the extras and into MiddleActivity.start,
                        // so the result can be matched back to this callback in onActivityResult.
                        int requestCode = RandomUtil.randomInt(1, 1000000);
                        pendingCallbacks.put(requestCode, callback);

                        Bundle extras = new Bundle();
                        extras.putString("tag", "shareImage");
                        extras.putInt("requestCode", requestCode);
                        // params 0 is the picture and params 1 the share channel.
                        extras.putString("pic", params.get(0));
                        extras.putString("channel", params.get(1));
                        MiddleActivity.start(hostActivity, extras, requestCode);
                    }
                });
                // Returns "1" before the runnable even runs; the real outcome reaches the game
                // later through the callback.
                return "1";
            case "shareURL":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int requestCode = RandomUtil.randomInt(1, 1000000);
                        pendingCallbacks.put(requestCode, callback);

                        Bundle extras = new Bundle();
                        extras.putString("tag","shareURL");
                        extras.putInt("requestCode", requestCode);
                        // params 0 to 4 are picture, title, text, link URL and channel, in that
                        // order.
                        extras.putString("pic", params.get(0));
                        extras.putString("title", params.get(1));
                        extras.putString("shareContent", params.get(2));
                        extras.putString("url", params.get(3));
                        extras.putString("channel", params.get(4));
                        MiddleActivity.start(hostActivity, extras, requestCode);
                    }
                });
                return "1";
            case "makeQRPicture":
                String tmpDir = null;
                // The storage root is looked up once and cached in the static
                // StorageDirs.cachePath; later calls reuse it.
                if (AppUtils.isEmpty(StorageDirs.cachePath)) {
                    tmpDir = StorageDirs.getAppStorageDir(activity).getAbsolutePath();
                    StorageDirs.cachePath = tmpDir;
                }
                // For example, a cachePath of /data/x gives /data/x/makeQRPicture.
                tmpDir = new StringBuffer().append(StorageDirs.cachePath)
                        .append(File.separator).append("makeQRPicture").toString();
                File tmpDirFile = new File(tmpDir);
                if (!tmpDirFile.exists()) {
                    tmpDirFile.mkdirs();
                }
                tmpDir = new File(tmpDir).getAbsolutePath();
                File tmpTo = new File(tmpDir);
                // Clears earlier codes so that only the newest image remains. Only plain files are
                // deleted; subdirectories are left.
                File[] files = tmpTo.listFiles();
                // 删除之前的二维码
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
                // Named after the current time in milliseconds, so each call writes a new
                // <millis>.jpg.
                String picturePath = tmpDir + File.separator + System.currentTimeMillis() + ".jpg";
                try {
                    // params 1 is a single size used for both width and height, and params 0 is
                    // the content to encode. A bad number or a failed creation leaves response
                    // empty.
                    int size = Integer.parseInt(params.get(1));
                    boolean isCreated = CocosActivityUtils.getInstance().createQRImage(params.get(0), size, size, picturePath);
                    if (isCreated) {
                        response = picturePath;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns the image path on success, or an empty string otherwise.
                return response;
            case "getMetaValue":
                // Returns the value that CocosActivityUtils reads for the key in params 0.
                return CocosActivityUtils.getInstance().getMetaValue(params.get(0));
            case "unzipAsyn":
                // A path that exists on disk is extracted by UnzipTask on a new thread. Any other
                // path is treated as an asset.
                File asyncZipFile = new File(params.get(0));
                if (asyncZipFile.exists()) {
                    new Thread(new UnzipTask(this, params, callback)).start();
                } else {
                    AssetManager assets = activity.getAssets();
                    try {
                        String zipPath = params.get(0);
                        // Drops a leading "assets/" (7 characters), because AssetManager paths are
                        // relative to the asset root. For example, "assets/res/a.zip" becomes
                        // "res/a.zip".
                        String assetPath = zipPath.startsWith("assets/") ? zipPath.substring(
                                7, zipPath.length()) : zipPath;
                        InputStream inputStream = assets.open(assetPath);
                        // AssetManager.open throws when the asset is missing, so that case lands
                        // in the IOException branch, which reports "0" through the callback.
                        if (inputStream == null) {
                            callback.onResult("0");
                        } else {
                            // The open stream is handed to ZipStreamExtractTask, which reads it on
                            // its own thread.
                            new Thread(new ZipStreamExtractTask(this, inputStream, params, callback)).start();
                        }
                    } catch (IOException e) {
                        callback.onResult("0");
                    }
                }
                // "1" means only that the work was handled. A missing asset has already sent "0"
                // through the callback before this return, and a started task reports later.
                return "1";
            case "unzip":
                // Blocking version of unzipAsyn: params 0 is the source (a file or an asset) and
                // params 1 is the destination directory. It returns "0" on any failure.
                File zipFile = new File(params.get(0));
                if (zipFile.exists()) {
                    boolean unzipped = AppUtils.unzipFile(params.get(0), params.get(1));
                    if (!unzipped) {
                        return "0";
                    }
                } else {
                    AssetManager assets = activity.getAssets();
                    try {
                        String zipPath = params.get(0);
                        String assetPath = zipPath.startsWith("assets/") ? zipPath.substring(
                                7, zipPath.length()) : zipPath;
                        InputStream inputStream = assets.open(assetPath);
                        if (inputStream == null) {
                            return "0";
                        }
                        boolean unzipped = AppUtils.unzipStream(inputStream, params.get(1));
                        if (!unzipped) {
                            return "0";
                        }
                    } catch (IOException e) {
                        return "0";
                    }
                }
                return "1";
            case "installAPK":
                // The answer reflects only whether posting the InstallApkTask to the UI thread
                // threw, not whether the install happened.
                String isSucceed = "0";
                try {
                    activity.runOnUiThread(new InstallApkTask(this, params, activity));
                    isSucceed = "1";
                } catch (Exception e) {
                    e.printStackTrace();
                    isSucceed = "0";
                }
                return isSucceed;
            case "isAppInstalled":
                String bundleID = params.get(0);
                ApplicationInfo bundle = null;
                try {
                    // GET_UNINSTALLED_PACKAGES also matches apps that were uninstalled but kept
                    // their data, and those count as installed here.
                    bundle = activity.getPackageManager().getApplicationInfo(bundleID, PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException e) {
                }
                // An unknown package throws NameNotFoundException, which leaves bundle null and
                // gives "0".
                if (bundle == null) {
                    return "0";
                } else {
                    return "1";
                }
            case "startAPP":
                // As with installAPK, "1" means only that the LaunchAppTask was posted.
                String isLaunched = "0";
                try {
                    activity.runOnUiThread(new LaunchAppTask(this, activity, params));
                    isLaunched = "1";
                } catch (Exception e) {
                    e.printStackTrace();
                    isLaunched = "0";
                }
                return isLaunched;
            case "removeDir":
                String removePath = params.get(0);
                // Also gives "1" when the path does not exist, since deleteRecursively treats a
                // missing path as success.
                boolean removed = deleteRecursively(new File(removePath));
                return removed ? "1" : "0";
            case "getAppVersionCode":
                // Returns the version name with a leading "=", e.g. "1.2.3" gives "=1.2.3".
                String versionName = PackageUtils.getVersionName();
                return "=" + versionName + "";
            case "PatchShell":
                Log.i("PatchShell", "PatchShell---" + "11");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("PatchShell", "PatchShell---");
                        // All params are saved as a JSON array, e.g. ["a","b"], together with the
                        // type marker "PatchShell".
                        String paramsJson = new Gson().toJson(params);

                        Prefs.putPref(activity, "Shell_type", "PatchShell");
                        Prefs.putPref(activity, "Shell_file", paramsJson);
                    }
                });
                break;

            case "ReplaceShell":
                Log.i("PatchShell", "PatchShell---" + "11");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("PatchShell", "PatchShell---");
                        String paramsJson = new Gson().toJson(params);

                        // Writes the same two preference keys as PatchShell, so whichever command
                        // runs last decides what is stored.
                        Prefs.putPref(activity, "Shell_type", "ReplaceShell");
                        Prefs.putPref(activity, "Shell_file", paramsJson);
                    }
                });
                break;

            case "getDatePicker":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // params 0 is the birth date, 1 the minimum and 2 the maximum. A value
                        // that AppUtils.isUsable rejects is passed as an empty string.
                        final String birth = params.get(0);
                        final String min = params.get(1);
                        final String max = params.get(2);
                        final int requestCode = RandomUtil.randomInt(1, 1000000);
                        pendingCallbacks.put(requestCode, callback);

                        Bundle extras = new Bundle();
                        extras.putString("tag","getDatePicker");
                        if (AppUtils.isUsable(birth)) {
                            extras.putString("birth", birth);
                        } else {
                            extras.putString("birth", "");
                        }
                        if (AppUtils.isUsable(min)) {
                            extras.putString("min", min);
                        } else {
                            extras.putString("min", "");
                        }
                        if (AppUtils.isUsable(max)) {
                            extras.putString("max", max);
                        } else {
                            extras.putString("max", "");
                        }
                        extras.putInt("requestCode", requestCode);
                        extras.putInt("requestCode", requestCode);
                        MiddleActivity.start(hostActivity, extras, requestCode);
                    }
                });
                break;
            case "copyPictureToAlbum": {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // params 0 is a path relative to the app's internal files directory. The
                        // same relative path is used under the public DCIM/album folder, e.g.
                        // "qr/a.jpg" is copied to DCIM/album/qr/a.jpg. Errors are only logged, and
                        // the callback is not used.
                        String filePath = params.get(0);
                        File file = new File(activity.getFilesDir(), filePath);
                        Log.i("copyPictureToAlbum", "---" + file.getAbsolutePath());
                        Log.i("copyPictureToAlbum", "---" + file.exists());
                        try {
                            AppUtils.copyInternalFileToAlbum(activity, file, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "album" + File.separator + filePath, filePath);
                        } catch (Exception e) {
                            Log.i("copyPictureToAlbum", "---" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
                break;
            }
            case "getAppPackageName": {
                // Answered synchronously with this app's package name.
                String packageName = this.activity.getPackageName();
                Log.d("app", "context.getPackageName():" + packageName);
                return packageName;
            }
            case "readClipboardAsString":
                Runnable readCopyRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            // An empty clipboard gives null, and then the callback is never
                            // called. Only the first item is read.
                            ClipData primaryData = clipboard.getPrimaryClip();
                            if (primaryData != null) {
                                // 剪切板中复制内容的原始格式
                                ClipData.Item item = primaryData.getItemAt(0);
                                if (item != null) {
                                    // coerceToText also turns URI or intent items into text, so
                                    // non-text clips still produce a string.
                                    callback.onResult(item.coerceToText(activity).toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                hostActivity.runOnUiThread(readCopyRunnable);
                break;
            case "writeClipboardAsString":
                Runnable writeCopyRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // "Label" is the clip's description and params 0 is the text copied. No
                        // answer is sent.
                        ClipData clip = ClipData.newPlainText("Label", params.get(0));
                        // 把剪贴数据设置到剪贴板管理器中
                        clipboard.setPrimaryClip(clip);
                    }
                };
                hostActivity.runOnUiThread(writeCopyRunnable);
                break;
            case "openWebViewForResult":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is registered under a random code that is also used as the
                        // startActivityForResult request code.
                        final int requestCode = RandomUtil.randomInt(1, 1000000);
                        pendingCallbacks.put(requestCode, callback);

                        Log.d("xxxxx", "openWebViewForResult=" + GsonUtils.toJson(params));

                        // The web view opens only with at least four params: URL, title, token and
                        // user JSON.
                        if (params.size() > 3) {
                            pendingCallbacks.put(requestCode, callback);

                            String url = params.get(0);
                            String title = params.get(1);
                            String token = params.get(2);
                            String userJson = params.get(3);
                            // Title handling switches off only when a fifth param equals "2". For
                            // example, four params give 1, and a fifth "2" gives 0.
                            boolean ignoreTitle = params.size() < 5 || !"2".equals(params.get(4));

                            // Replaces the shared user with the parsed JSON, carrying the token,
                            // before the page opens.
                            storeUserModel(token, userJson);
                            activity.startActivityForResult(WebViewActivity.Companion.createIntent(activity, url, title, 3, ignoreTitle ? 1 : 0), requestCode);
                        }
                    }
                });
                // Returns "1" at once; the page result reaches the game through onActivityResult.
                return "1";
            case "sendAppTrace":
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("sendAppTrace", "type:" + params.get(0));
                        Log.d("sendAppTrace", "eventData:" + params.get(1));
                        // params 1 must be a JSON object with an "event" key. Without it, the
                        // toString call throws, the exception is caught, and nothing is sent.
                        String event_data = params.get(1);
                        try {
                            Map<String, Object> eventMap = AppUtils.jsonToMap(event_data);
                            EventTracer tracer = new EventTracer(activity, eventMap.get("event").toString(), "1");
                            String caller = AppRuntime.getCaller();
                            tracer.addParam("obj_id", caller);
                            tracer.addParam("obj_type", "app");
                            tracer.addParam("type", params.get(0));
                            // Every entry of the event JSON, including "event" itself, is copied
                            // into the extras. Empty keys and null values are skipped.
                            for (Map.Entry<String, Object> entry : eventMap.entrySet()) {
                                String key = entry.getKey();
                                Object value = entry.getValue();
                                if (!TextUtils.isEmpty(key) && value != null) {
                                    tracer.getExtras().put(key, value);
                                }
                            }
                            tracer.send();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // Unknown commands do nothing and return null.
            default:
                break;
        }

        return result;
    }

    /**
     * Removes the callback before answering, so each request code is answered at most once. The
     * answer comes from the "msg" string array if it has entries; otherwise it is parsed from the
     * "data" JSON text, e.g. "[\"ok\",\"x\"]" gives {"ok","x"}. With null data or no entries, the
     * callback is dropped without a reply.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = pendingCallbacks.remove(requestCode);
        if (callback != null && data != null) {
            String[] resultArray = data.getStringArrayExtra("msg");
            if (resultArray != null && resultArray.length > 0) {
                callback.onResult(resultArray);
            } else {
                String result = data.getStringExtra("data");
                if (result != null) {
                    resultArray = GsonUtils.fromJson(result, new TypeToken<String[]>() {
                    }.getType());
                }
                if (resultArray != null && resultArray.length > 0) {
                    callback.onResult(resultArray);
                }
            }
        }
    }

    /**
     * When the user JSON parses to an object, that object gets the token and becomes the shared
     * UserModel.instance. Otherwise only the token of the existing instance is changed.
     */
    public final void storeUserModel(String token, String userJson) {
        UserModel userModel = GsonUtils.fromJson(userJson, UserModel.class);
        if (userModel != null) {
            userModel.token = token;
            UserModel.instance = userModel;
        } else {
            // This branch writes to the existing instance, so UserModel.instance must already be
            // set when no usable user JSON is given.
            UserModel.instance.token = token;
        }
    }

}
