/*
 * Robolectric tests for the System module, called through TestSupport.call as scripts call it,
 * with answers read from FunctionFactory's record. Each test starts a fresh CocosActivity.
 * Commands that need a result start MiddleActivity for a result: middle builds it from the caught
 * intent, and feedBack waits until it finishes and hands its code and intent back to
 * CocosActivity, which then produces the answer. The zip and tempDir helpers create real files
 * under the temp directory for the unzip and removeDir tests.
 */
package app.bridge;

import static app.TestSupport.answers;
import static app.TestSupport.call;
import static app.TestSupport.settle;
import static app.TestSupport.startCocos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.widget.DatePicker;
import android.widget.EditText;

import com.seldatra.android.browser.WebViewActivity;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;
import com.veltelix.youzan.YouzanBrowserActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.alrivo.model.UserModel;
import org.alrivo.util.MiddleActivity;
import org.cocos2dx.javascript.CocosActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.bridge.util.StorageDirs;
import app.executor.AppRuntime;
import cn.seldatra.android.ilisten.pinyin.R;

/** The System module (CocosBridgeModule), reached as scripts reach it. */
@RunWith(RobolectricTestRunner.class)
public class SystemBridgeTest {

    private CocosActivity cocos;

    @Before
    public void setUp() {
        cocos = startCocos();
    }

    private IntentForResult nextForResult() {
        return shadowOf(cocos).getNextStartedActivityForResult();
    }

    /** Starts the MiddleActivity that was asked for. */
    private MiddleActivity middle(IntentForResult started) {
        // This fails unless the command asked for MiddleActivity. setup() runs create, start and
        // resume, so any dialog MiddleActivity shows exists afterwards.
        assertEquals(MiddleActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(MiddleActivity.class, started.intent).setup().get();
    }

    /** Hands the finished activity's result back to CocosActivity. */
    private void feedBack(IntentForResult started, Activity done) {
        // MiddleActivity can finish from a task posted to the main looper, so settle idles the
        // looper until it does before its result is read.
        assertTrue(settle(done::isFinishing));
        shadowOf(cocos).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * Each entry's bytes are its own name, and entry names may include folders, such as "d/b.txt",
     * or a parent step, such as "../evil".
     */
    private static File zip(String... names) throws Exception {
        File zip = File.createTempFile("zip", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String n : names) {
                out.putNextEntry(new ZipEntry(n));
                out.write(n.getBytes());
            }
        }
        return zip;
    }

    private static File tempDir() throws Exception {
        // createTempFile gives a unique name; deleting that file leaves a path that does not exist
        // yet, for the command under test to create.
        File d = File.createTempFile("dir", "");
        d.delete();
        return d;
    }

    @Test
    public void getDeviceInfo() throws Exception {
        // The device id is followed by "_" and a suffix, so only the prefix is checked.
        JSONObject json = new JSONObject(call("System", "getDeviceInfo", ""));
        assertTrue(json.getString("deviceID").startsWith(AppRuntime.getDeviceId() + "_"));
        assertEquals(android.os.Build.MODEL, json.getString("model"));
        assertTrue(json.getInt("displayWidth") > 0 && json.getInt("displayHeight") > 0);
        assertEquals("android " + android.os.Build.VERSION.RELEASE, json.getString("system"));
    }

    @Test
    public void getWritableFullPath() {
        // With external storage unavailable and the stored cachePath cleared so it is worked out
        // again, the command still returns an existing directory.
        assertTrue(new File(call("System", "getWritableFullPath", "")).isDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        StorageDirs.cachePath = null;
        assertTrue(new File(call("System", "getWritableFullPath", "")).isDirectory());
    }

    @Test
    public void getMetaValue() {
        Bundle meta = new Bundle();
        meta.putString("CHANNEL", "c1");
        // The metaData bundle is set on the shadow's package info so the module finds "CHANNEL"; a
        // key that is not there gives null.
        shadowOf(cocos.getPackageManager()).getInternalMutablePackageInfo(cocos.getPackageName()).applicationInfo.metaData = meta;
        assertEquals("c1", call("System", "getMetaValue", "CHANNEL"));
        assertNull(call("System", "getMetaValue", "NONE"));
    }

    @Test
    public void versionAndPackageName() {
        // The answer is "=" followed by the version name, so "1.0.0" gives "=1.0.0".
        assertEquals("=1.0.0", call("System", "getAppVersionCode", ""));
        assertEquals(cocos.getPackageName(), call("System", "getAppPackageName", ""));
    }

    @Test
    public void isAppInstalled() {
        assertEquals("1", call("System", "isAppInstalled", cocos.getPackageName()));
        assertEquals("0", call("System", "isAppInstalled", "com.nobody.here"));
    }

    @Test
    public void activityIndicatorShowsAndHides() {
        // showActivityIndicator shows a ProgressDialog, and hideActivityIndicator dismisses that
        // same dialog.
        assertNull(call("System", "showActivityIndicator", ""));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ProgressDialog && d.isShowing());
        assertNull(call("System", "hideActivityIndicator", ""));
        assertFalse(d.isShowing());
    }

    @Test
    public void alertButtonAnswersEmptyAndCancelAlertDismisses() {
        // The params are title, message and then button labels. Pressing the neutral button
        // dismisses the alert and answers "|", which is one empty field.
        call("System", "showAlert", "T|M|ok|later|no");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(Arrays.asList("|"), answers());
        assertFalse(d.isShowing());
        // cancelAlert dismisses an open alert without any button press.
        call("System", "showAlert", "T|M|ok");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        call("System", "cancelAlert", "");
        assertFalse(again.isShowing());
    }

    @Test
    public void toast() {
        // The toast is posted to the main looper, so settle waits until the shadow reports it.
        call("System", "toast", "hi");
        assertTrue(settle(() -> "hi".equals(ShadowToast.getTextOfLatestToast())));
    }

    private Dialog inputBox(String text) {
        // "def" is the default text that Cancel answers with.
        call("System", "showInputBox", "T|M|def");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_content)).setText(text);
        return d;
    }

    @Test
    public void inputBoxOkBlankAndCancel() {
        // OK trims the typed text and answers "1|abc|". Blank text closes the dialog without an
        // answer, so the count stays at one.
        inputBox(" abc ").findViewById(R.id.btn_ok).performClick();
        assertEquals(Arrays.asList("1|abc|"), answers());
        Dialog blank = inputBox("  ");
        blank.findViewById(R.id.btn_ok).performClick();
        assertFalse(blank.isShowing());
        assertEquals(1, answers().size());
        // Cancel answers "0|" followed by the default text, not the typed "x".
        inputBox("x").findViewById(R.id.btn_cancel).performClick();
        assertEquals("0|def|", answers().get(1));
    }

    @Test
    public void vibrate() {
        // A non-numeric duration is ignored; "100" vibrates for 100 ms.
        call("System", "vibrate", "x");
        call("System", "vibrate", "100");
        assertEquals(100, shadowOf((Vibrator) cocos.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    private MiddleActivity datePicker(String params) {
        call("System", "getDatePicker", params);
        return middle(nextForResult());
    }

    @Test
    public void datePickerAnswersChosenDate() {
        // The params are start date, minimum and maximum. Pressing the positive button answers
        // "1|" followed by the date shown, here the start date.
        call("System", "getDatePicker", "2020-05-06|2000-01-01|2021-01-01");
        IntentForResult started = nextForResult();
        MiddleActivity m = middle(started);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        feedBack(started, m);
        assertEquals(Arrays.asList("1|2020-05-06|"), answers());
    }

    @Test
    public void datePickerStartsAtMaxOutsideBoundsAndCancelGivesNoAnswer() {
        // A start date past the maximum opens at the maximum. DatePicker months count from zero,
        // so 2021-02-03 reads as 2021, 1 and 3.
        datePicker("2022-05-06|2000-01-01|2021-02-03");
        DatePicker p = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.date_picker);
        assertEquals(Arrays.asList(2021, 1, 3), Arrays.asList(p.getYear(), p.getMonth(), p.getDayOfMonth()));

        // An empty start date still opens the picker; cancelling it finishes MiddleActivity with
        // no answer.
        call("System", "getDatePicker", "|2000-01-01|2021-01-01");
        IntentForResult started = nextForResult();
        MiddleActivity m = middle(started);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        feedBack(started, m);
        assertTrue(answers().isEmpty());
    }

    @Test
    public void clipboardWriteThenRead() {
        // The text goes into the primary clip, and reading it back answers "t|".
        call("System", "writeClipboardAsString", "t");
        assertEquals("t", ((ClipboardManager) cocos.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        call("System", "readClipboardAsString", "");
        assertEquals(Arrays.asList("t|"), answers());
    }

    @Test
    public void openUrlStoresUserAndOpensBrowser() {
        // The URL "null" opens nothing.
        call("System", "openURL", "null");
        assertNull(shadowOf(cocos).getNextStartedActivity());
        // The params are url, token and user JSON. The call opens WebViewActivity with an empty
        // title, fullscreen 3 and orientation 1, and stores memberId and token in UserModel.
        call("System", "openURL", "http://h/p|tok|{\"memberId\":\"m1\",\"nickName\":\"n\"}");
        Intent i = shadowOf(cocos).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://h/p", i.getStringExtra("url"));
        assertEquals("", i.getStringExtra("title"));
        assertEquals(3, i.getIntExtra("fullscreen", 0));
        assertEquals(1, i.getIntExtra("orientation", 0));
        assertEquals("m1", UserModel.instance.memberId);
        assertEquals("tok", UserModel.instance.token);
    }

    @Test
    public void webViewForResultAnswersMsgOrData() {
        // The call returns "1" and starts the page for a result. With no fifth field the
        // orientation extra is 1; with "2" it is 0, and invalid JSON ("bad") still leaves the
        // token stored.
        assertEquals("1", call("System", "openWebViewForResult", "http://h|T|tok|{}"));
        assertEquals(1, nextForResult().intent.getIntExtra("orientation", -1));
        assertEquals("1", call("System", "openWebViewForResult", "http://h|T|tok|bad|2"));
        IntentForResult started = nextForResult();
        assertEquals(0, started.intent.getIntExtra("orientation", -1));
        assertEquals("tok", UserModel.instance.token);
        // A "msg" array in the result is answered with its items joined, and a "data" JSON array
        // string is answered the same way, giving "x|y|" and "z|".
        shadowOf(cocos).receiveResult(started.intent, 0, new Intent().putExtra("msg", new String[]{"x", "y"}));
        call("System", "openWebViewForResult", "http://h|T|tok|{}|1");
        shadowOf(cocos).receiveResult(nextForResult().intent, 0, new Intent().putExtra("data", "[\"z\"]"));
        assertEquals(Arrays.asList("x|y|", "z|"), answers());
    }

    @Test
    public void openYouzan() {
        // openYouzan opens the browser with "key_url", stores the token, and answers "200||" right
        // away.
        call("System", "openYouzan", "http://shop|tok");
        Intent i = shadowOf(cocos).getNextStartedActivity();
        assertEquals(YouzanBrowserActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://shop", i.getStringExtra("key_url"));
        assertEquals("tok", UserModel.instance.token);
        assertEquals(Arrays.asList("200||"), answers());
    }

    @Test
    public void rateMeAndPromoteAppOpenMarket() {
        call("System", "rateMe", "");
        Intent i = shadowOf(cocos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=" + cocos.getPackageName(), i.getDataString());
        call("System", "promoteApp", "com.other");
        assertEquals("market://details?id=com.other", shadowOf(cocos).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("1|", "1|"), answers());
    }

    @Test
    public void startAppStartsLaunchIntent() {
        // This ResolveInfo lets the shadow PackageManager resolve the other package's launcher
        // intent; startAPP then starts the activity it names.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "com.other";
        ri.activityInfo.name = "com.other.Main";
        shadowOf(cocos.getPackageManager()).addResolveInfoForIntent(launcher, ri);
        assertEquals("1", call("System", "startAPP", "com.other"));
        assertEquals("com.other.Main", shadowOf(cocos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installApk() {
        // The path becomes a file: URI with the package-archive type, and NEW_TASK is set on the
        // intent.
        assertEquals("1", call("System", "installAPK", "/x/a.apk"));
        Intent i = shadowOf(cocos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("file:///x/a.apk", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void feedbackStartsChatWithUser() {
        // The user fields are copied into the chat Information along with the app key, with isVip
        // as the string "true". feedback gives no answer.
        UserModel.instance.memberId = "m9";
        UserModel.instance.nickName = "nick";
        UserModel.instance.mobile = "123";
        UserModel.instance.isVIP = true;
        call("System", "feedback", "2");
        Information info = SobotApi.lastInformation;
        assertEquals(Arrays.asList("YOUR_SOBOT_APP_KEY", "m9", "nick", "123", "true"),
                Arrays.asList(info.app_key, info.uid, info.user_name, info.user_tels, info.isVip));
        assertTrue(answers().isEmpty());
    }

    @Test
    public void shareUrlWaitsForResultBroadcast() {
        // shareImage starts MiddleActivity with tag, pic and channel in the "bundle" extra and
        // returns "1".
        assertEquals("1", call("System", "shareImage", "p.png|weixin"));
        Bundle b = nextForResult().intent.getBundleExtra("bundle");
        assertEquals(Arrays.asList("shareImage", "p.png", "weixin"), Arrays.asList(b.getString("tag"), b.getString("pic"), b.getString("channel")));

        // The shareURL params are pic, title, content, url and channel. MiddleActivity stays open
        // until the "com.example.result" broadcast arrives.
        assertEquals("1", call("System", "shareURL", "p|T|C|http://u|weixinquan"));
        IntentForResult started = nextForResult();
        b = started.intent.getBundleExtra("bundle");
        assertEquals(Arrays.asList("shareURL", "T", "C", "http://u"),
                Arrays.asList(b.getString("tag"), b.getString("title"), b.getString("shareContent"), b.getString("url")));
        MiddleActivity m = middle(started);
        assertFalse(m.isFinishing());
        // The broadcast's "name" value "a,b" makes MiddleActivity finish with result code 2, and
        // it is answered as "a|b|".
        m.sendBroadcast(new Intent("com.example.result").setPackage(m.getPackageName()).putExtra("name", "a,b"));
        feedBack(started, m);
        assertEquals(2, shadowOf(m).getResultCode());
        assertEquals(Arrays.asList("a|b|"), answers());
    }

    @Test
    public void unzipFileAndRules() throws Exception {
        // Entries are extracted under dest, including the ones in subfolders.
        File dest = tempDir();
        assertEquals("1", call("System", "unzip", zip("a.txt", "d/b.txt") + "|" + dest));
        assertTrue(new File(dest, "a.txt").exists() && new File(dest, "d/b.txt").exists());
        File inner = new File(tempDir(), "in");
        // An entry whose name steps out of the target with "../" makes unzip return "0", and
        // nothing is written beside the target.
        assertEquals("0", call("System", "unzip", zip("../evil") + "|" + inner));
        assertFalse(new File(inner.getParentFile(), "evil").exists());
        // A zip that cannot be found returns "0".
        assertEquals("0", call("System", "unzip", "assets/none.zip|" + dest));
    }

    @Test
    public void unzipAsynAnswersFromWorker() throws Exception {
        File dest = tempDir();
        // unzipAsyn returns "1" at once and answers from a worker: "1|" after a successful
        // extract.
        assertEquals("1", call("System", "unzipAsyn", zip("a.txt") + "|" + dest));
        assertTrue(settle(() -> answers().equals(Arrays.asList("1|"))));
        assertTrue(new File(dest, "a.txt").exists());
        // A missing zip still returns "1" and is answered "0|".
        assertEquals("1", call("System", "unzipAsyn", "none.zip|" + dest));
        assertEquals("0|", answers().get(1));
    }

    @Test
    public void zipStreamsMakeTheFoldersOfTheirFiles() throws Exception {
        File dest = tempDir();
        // Both stream paths create the parent folders of an entry such as "d/a.txt" before writing
        // it.
        assertTrue(AppUtils.unzipStream(new FileInputStream(zip("d/a.txt")), dest.getPath()));
        // The task is run directly on the test thread; the second item of the list is the
        // destination folder, and the callback is ignored.
        new ZipStreamExtractTask(null, new FileInputStream(zip("d/b.txt")), Arrays.asList("", dest.getPath()), r -> {}).run();
        assertTrue(new File(dest, "d/a.txt").exists() && new File(dest, "d/b.txt").exists());
    }

    @Test
    public void removeDir() throws Exception {
        File dir = tempDir();
        new File(dir, "sub").mkdirs();
        new File(dir, "sub/f").createNewFile();
        // The directory is removed together with its subfolder and file.
        assertEquals("1", call("System", "removeDir", dir.getPath()));
        assertFalse(dir.exists());
    }

    @Test
    public void makeQrPicture() {
        // The params are text and size. The image is written as a .jpg under cachePath in a
        // "makeQRPicture" folder, and its path is returned.
        String path = call("System", "makeQRPicture", "hello|64");
        assertTrue(path.startsWith(StorageDirs.cachePath + File.separator + "makeQRPicture" + File.separator));
        assertTrue(path.endsWith(".jpg") && new File(path).length() > 0);
        // Empty text gives an empty string and no file.
        assertEquals("", call("System", "makeQRPicture", "|64"));
    }

    @Test
    public void copyPictureToAlbum() throws Exception {
        // The picture is written to the app's files dir; copyPictureToAlbum returns null and
        // copies it into DCIM/album with the same name and its 1-byte length.
        try (FileOutputStream out = cocos.openFileOutput("p.jpg", 0)) {
            out.write(7);
        }
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        assertNull(call("System", "copyPictureToAlbum", "p.jpg"));
        assertEquals(1, new File(dcim, "album/p.jpg").length());
    }

    @Test
    public void patchAndReplaceShellStorePrefs() {
        // Shell_type stores the command's name, and Shell_file stores the params as a JSON array.
        call("System", "PatchShell", "a|b");
        assertEquals("PatchShell", cocos.getSharedPreferences("PreferencesTool", 0).getString("Shell_type", null));
        assertEquals("[\"a\",\"b\"]", cocos.getSharedPreferences("PreferencesTool", 0).getString("Shell_file", null));
        call("System", "ReplaceShell", "c");
        assertEquals("ReplaceShell", cocos.getSharedPreferences("PreferencesTool", 0).getString("Shell_type", null));
    }

    @Test
    public void checkAppUpdateAnswersTwice() {
        // checkAppUpdate answers twice, first "-1||" and then "200||".
        call("System", "checkAppUpdate", "android|1.0");
        assertEquals(Arrays.asList("-1||", "200||"), answers());
    }
}
