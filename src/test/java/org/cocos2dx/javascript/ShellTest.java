/*
 * Starts CocosActivity under Robolectric, mostly through TestSupport.startCocos, and checks what
 * launch sets up: the search path given to cocos2d as recorded in FunctionFactory.calls,
 * orientation and window flags, the registered API providers and analytics init. The RUNZIP
 * meta-data written by setRunZip decides whether a zip is extracted into the cache directory and
 * put first on the search path, so it must be set before the activity starts. Back-key counting
 * and window focus are driven by calling the activity directly.
 */
package org.cocos2dx.javascript;

import static app.TestSupport.startCocos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.fun.FunctionFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.bridge.util.StorageDirs;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Matches only when both the name and the whole argument string are equal, so a search path
     * must match character for character.
     */
    private static boolean recorded(String name, String args) {
        for (String[] c : FunctionFactory.calls) {
            if (c[0].equals(name) && c[1].equals(args)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the application's whole meta-data Bundle in the shadow package manager; the
     * activity reads RUNZIP at launch, so this runs before startCocos.
     */
    private static void setRunZip(String value) {
        Context app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("RUNZIP", value);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    /**
     * Sends one complete back press: key down, then key up.
     */
    private static void back(CocosActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void launchSetsScreenRegistersModulesAndSearchPath() {
        CocosActivity a = startCocos();
        assertTrue(recorded("cocos2d", "setSearchPath assets/game/|assets/game/script"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(8, a.mNativeAPIProvider.apiProviders.size());
        assertTrue(UMGameAgent.calls.contains("init"));
    }

    @Test
    public void runZipExtractsIntoCacheDirAndSearchesThere() throws Exception {
        File zip = File.createTempFile("game", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("main.js"));
            out.write("x".getBytes());
        }
        // "res1|<zip path>" names the cache subdirectory to extract into, then the zip; the
        // extracted directory goes first on the search path and res1 is saved in PreferencesTool.
        setRunZip("res1|" + zip.getPath());
        CocosActivity a = startCocos();
        String dir = StorageDirs.getCacheDir(a) + File.separator + "res1";
        assertTrue(new File(dir, "main.js").exists());
        // The assets entries here lack the trailing slash of the default path.
        assertTrue(recorded("cocos2d", "setSearchPath " + dir + "|assets/game|assets/game/script"));
        assertEquals("res1", a.getSharedPreferences("PreferencesTool", 0)
                .getString("main.unzip.version.1.0.0b202108301729", null));
    }

    @Test
    public void runZipWithOneFieldSearchesAssetsOnly() {
        // With one field and no zip path nothing is extracted and the default search path is kept.
        setRunZip("res1");
        startCocos();
        assertTrue(recorded("cocos2d", "setSearchPath assets/game/|assets/game/script"));
    }

    @Test
    public void thirdQuickBackShowsHintAndLongGapResetsCount() {
        CocosActivity a = startCocos();
        back(a);
        back(a);
        back(a);
        assertEquals("再按一次返回键可退出!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        int toasts = ShadowToast.shownToastCount();
        // Moving the last press 2000 ms into the past makes the next press come after a long gap,
        // so counting restarts and two more presses stay short of the hint.
        a.mKeyEventHandler.lastBackTime -= 2000;
        back(a);
        back(a);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(a.isFinishing());
    }

    @Test
    public void focusGainSetsImmersiveFlags() {
        CocosActivity a = startCocos();
        a.onWindowFocusChanged(true);
        int flags = a.getWindow().getDecorView().getSystemUiVisibility();
        int want = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Only the three wanted bits are compared, since other visibility bits may also be set.
        assertEquals(want, flags & want);
    }

    @Test
    public void pauseAndResumeReachModules() {
        // No assertion: pausing and resuming must complete without throwing.
        Robolectric.buildActivity(CocosActivity.class).setup().pause().resume();
    }
}
