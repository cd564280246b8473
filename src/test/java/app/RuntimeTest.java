/*
 * Robolectric tests that check what the Application sets up at start-up and the shared helpers
 * built on it. They cover the runtime identity values, the device id kept in the "app_setting"
 * prefs, the executors' threads, toasts and package info. Each test uses the Application that
 * Robolectric creates, so start-up has already run before any test body, and setUp only fetches
 * that instance and the prefs through SpHelper. Tests that wait on background work poll with
 * TestSupport.settle, which idles the main looper between checks so that results posted to the
 * main thread arrive before the assertions read them.
 */
package app;

import static app.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.alrivo.PaopaoApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import app.executor.AppExecutors;
import app.executor.AppRuntime;
import app.network.http.HttpManager;
import app.trace.event.TraceHolder;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.PackageUtils;
import app.util.SpHelper;
import app.util.ToastUtils;
import app.util.task.SimpleTask;

/** The Application's start-up and the shared runtime helpers. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeTest {

    private Application app;
    /**
     * The prefs file that holds "common_device_id": the first load writes its id here, and reload
     * writes a chosen value here so the next load starts from it.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = SpHelper.Companion.getInstance("app_setting", 0).getPrefs();
    }

    /** Stores {@code storedId} in prefs, then loads the device id again. */
    private String reload(String storedId) {
        // commit() finishes the write before it returns, so loadDeviceId reads the value just
        // stored.
        prefs.edit().putString("common_device_id", storedId).commit();
        return DeviceUtils.INSTANCE.loadDeviceId(app);
    }

    @Test
    public void appStartInitialisesRuntimeAndRegistersParts() {
        // Robolectric builds the manifest's Application class, so PaopaoApplication's start-up has
        // already filled AppRuntime with the values checked below.
        assertTrue(app instanceof PaopaoApplication);
        assertSame(app, AppRuntime.getApplication());
        assertEquals("YOUR_CALLER", AppRuntime.getCaller());
        assertEquals("YOUR_HIRER", AppRuntime.getHirer());
        assertEquals(AppRuntime.getHirer(), AppRuntime.getAppId());
        assertEquals("YOURCHANNEL", AppRuntime.INSTANCE.getChannel());
        assertEquals("1.0.0", AppRuntime.INSTANCE.getVersion());
        assertEquals(1L, AppRuntime.getVersionCode());
        // The agent string is built from caller, version and channel in that order: YOUR_CALLER,
        // 1.0.0 and YOURCHANNEL give exactly the string asserted here.
        assertEquals(" (/ilisten_android_YOUR_CALLER_1.0.0_YOURCHANNEL)", AppRuntime.getUserAgent());
        assertTrue(DeviceUtils.INSTANCE.isValidId(AppRuntime.getDeviceId()));
        // The secret must be at least 32 bytes long in the platform's default charset.
        assertTrue(PaopaoApplication.appSecret.getBytes().length >= 32);
        assertNotNull(HttpManager.engine);
        assertNotNull(TraceHolder.Companion.getParams());
    }

    @Test
    public void deviceIdSurvivesReloadAndInvalidIdIsReplaced() {
        // The first load stores its id in prefs, and a second load returns that stored id instead
        // of making a new one.
        String id = DeviceUtils.INSTANCE.loadDeviceId(app);
        assertEquals(id, prefs.getString("common_device_id", null));
        assertEquals(id, DeviceUtils.INSTANCE.loadDeviceId(app));

        // The stored "unknown" is not kept: the loader gives back a valid id and writes it to
        // prefs over the old value.
        String fresh = reload("unknown");
        assertTrue(DeviceUtils.INSTANCE.isValidId(fresh));
        assertEquals(fresh, prefs.getString("common_device_id", null));
    }

    @Test
    public void deviceIdFallsBackToAndroidIdBeforeRandomUuid() {
        // A device reads System's android_id from Secure; Robolectric keeps the two tables apart.
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "feedc0de1234");
        // The id is also copied to the SD file in the background; drop that copy once written. DeviceUtils fixed
        // its path in the first test that used it, so read it from there.
        @SuppressWarnings("unchecked")
        File sdFile = new File(((kotlin.Lazy<String>) ReflectionHelpers.getStaticField(DeviceUtils.class, "SD_FILE$delegate")).getValue());
        // A valid stored id is returned as it is, and a background task also copies it to the SD
        // file. The test waits until the file holds it, because deleting the file earlier would
        // race with that write.
        assertEquals("abc123", reload("abc123"));
        assertTrue(settle(() -> FileUtils.INSTANCE.readFile(sdFile.getPath(), "UTF-8").toString().trim().equals("abc123")));
        assertTrue(sdFile.delete());
        // The stored value is not kept, and with the SD copy gone the loader returns the
        // android_id put above instead of a random id.
        assertEquals("feedc0de1234", reload("0000000000000000"));
    }

    @Test
    public void workerTaskRunsOffMainAndDeliversOnMain() {
        // The main looper's thread is the reference that the four recorded threads are compared
        // against.
        Thread main = Looper.getMainLooper().getThread();
        // A ConcurrentHashMap is used because worker threads write entries while the test thread
        // polls its size.
        Map<String, Object> seen = new ConcurrentHashMap<>();
        // The background step runs on a worker, and its return value is handed to
        // onPostExecuteForeground on the main thread, as the assertions below check.
        AppExecutors.runInWorkerThread(new SimpleTask<String>() {
            @Override
            public String onDoInBackground() {
                seen.put("background", Thread.currentThread());
                return "done";
            }

            @Override
            public void onPostExecuteForeground(String output) {
                seen.put("foreground", Thread.currentThread());
                seen.put("result", output);
            }
        });
        AppExecutors.diskIO.execute(() -> seen.put("disk", Thread.currentThread()));
        AppExecutors.mainThread.execute(() -> seen.put("main", Thread.currentThread()));

        // Five entries are expected: background, foreground, result, disk and main. The two
        // main-thread entries only arrive because settle idles the main looper.
        assertTrue(settle(() -> seen.size() == 5));
        assertEquals("done", seen.get("result"));
        assertSame(main, seen.get("foreground"));
        assertSame(main, seen.get("main"));
        assertNotEquals(main, seen.get("background"));
        assertNotEquals(main, seen.get("disk"));
    }

    @Test
    public void showToastShowsLongToastAndIgnoresNull() {
        // A null text shows nothing, so the shadow counts no toast.
        ToastUtils.showToast(null);
        assertEquals(0, ShadowToast.shownToastCount());

        ToastUtils.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void packageInfoComesFromManifestWithFallbackWhenLookupFails() {
        assertEquals("1.0.0", PackageUtils.getVersionName());
        assertEquals(1L, PackageUtils.getVersionCode());
        assertEquals(app.getPackageName(), PackageUtils.INSTANCE.getPackageName());

        // Removing the app's own package makes the package lookup fail. PackageUtils then answers
        // "0.0.0" and 0 instead of throwing.
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        assertEquals("0.0.0", PackageUtils.getVersionName());
        assertEquals(0L, PackageUtils.getVersionCode());
    }
}
