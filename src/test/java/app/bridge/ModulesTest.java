/*
 * Robolectric tests that drive the Network, Media, Payment, Statistics and User modules through
 * TestSupport.call, the way scripts reach them, and read the callback answers that FunctionFactory
 * records. Each test starts a fresh CocosActivity, which clears that record, and a local
 * MockWebServer that the HTTP calls are aimed at. Network work runs on worker threads and answers
 * through the main looper, so tests wait with settle, or with answersAfterWorkers when no answer
 * is expected, before reading answers. Activities that modules start for a result are caught by
 * the activity shadow, and their result is fed back with receiveResult, which is how those modules
 * reach their callback.
 */
package app.bridge;

import static app.TestSupport.answers;
import static app.TestSupport.call;
import static app.TestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.seldatra.android.browser.WebViewActivity;
import com.umeng.analytics.game.UMGameAgent;
import com.veltelix.video.PlayVideoViewActivity;
import com.veltelix.youzan.YouzanBrowserActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.alrivo.model.UserModel;
import org.alrivo.util.MiddleActivity;
import org.cocos2dx.javascript.CocosActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import app.TestSupport;
import app.dispatch.DispatchRouter;

/** Network, Media, Payment, Statistics and User modules, and the URI dispatch. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {

    private CocosActivity cocos;
    /**
     * JUnit makes a new test instance per test, so each test gets its own server. It is started in
     * setUp and shut down in tearDown, and requests and queued responses never carry over between
     * tests.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // startCocos clears FunctionFactory.calls, so answers() only sees callbacks made during
        // this test.
        cocos = TestSupport.startCocos();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void setActiveNetwork(NetworkInfo info) {
        // The ConnectivityManager shadow reports whatever NetworkInfo is set here as the active
        // network; passing null leaves no active network.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private void offline() {
        setActiveNetwork(null);
    }

    /** Lets worker threads that were started end, then idles the main looper. */
    private List<String> answersAfterWorkers() throws InterruptedException {
        // A fixed wait is used where the expected outcome is no answer at all, because settle has
        // nothing to poll for in that case.
        Thread.sleep(300);
        return answers();
    }

    @Test
    public void connectionStatusFollowsTheActiveNetwork() {
        // With the active network Robolectric starts with, the module answers "2"; a connected
        // Wi-Fi network gives "1" and no network gives "0".
        assertEquals("2", call("Network", "getInternetConnectionStatus", ""));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // mTypeName is set directly so that getTypeName() reports "WIFI" along with the type
        // constant.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        setActiveNetwork(wifi);
        assertEquals("1", call("Network", "getInternetConnectionStatus", ""));
        offline();
        assertEquals("0", call("Network", "getInternetConnectionStatus", ""));
    }

    @Test
    public void hostIsReachableOnlyOn200AndWhenOnline() {
        // Only a 200 answers "1|", and a 404 answers "0|". Offline, the module answers "0|"
        // without sending a request, which the request count of two confirms.
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = server.url("/ping").toString();
        call("Network", "isHostNameReachable", url);
        call("Network", "isHostNameReachable", url);
        offline();
        call("Network", "isHostNameReachable", url);
        assertEquals(Arrays.asList("1|", "0|", "0|"), answers());
        assertEquals(2, server.getRequestCount());
    }

    private String request(String method, String route) {
        // The seven "|"-separated fields are the server base, "1.1", "5000", method, token, route
        // and JSON body. The module joins base and route, so "api/b" without a leading slash still
        // reaches /api/b, as the POST test checks.
        return call("Network", "httpRequest", "http://" + server.getHostName() + ":" + server.getPort() + "|1.1|5000|" + method + "|tok|" + route + "|{\"k\":1}");
    }

    @Test
    public void httpRequestGetsAndPostsToServerPlusRoute() throws Exception {
        server.enqueue(new MockResponse().setBody("got"));
        server.enqueue(new MockResponse().setBody("posted"));
        // httpRequest returns null at once and answers later from a worker as "code|body|". The
        // token passed in is stored in UserModel and sent in a Bearer Authorization header.
        assertNull(request("get", "/api/a"));
        assertTrue(settle(() -> answers().contains("200|got|")));
        assertEquals("tok", UserModel.instance.token);
        RecordedRequest get = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", get.getMethod());
        assertTrue(get.getPath(), get.getPath().startsWith("/api/a"));
        assertTrue(get.getHeader("Authorization").startsWith("Bearer "));

        // The method is matched regardless of case: "POST" here and "post" below both send a POST.
        request("POST", "api/b");
        assertTrue(settle(() -> answers().contains("200|posted|")));
        RecordedRequest post = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", post.getMethod());
        assertEquals("/api/b", post.getPath());
        assertTrue(post.getBody().readUtf8().contains("\"k\""));
    }

    @Test
    public void httpRequestFailuresAndUnknownMethods() throws Exception {
        // A 401 is answered with its own code, but a 500 is answered "-1||". The unknown method
        // "put" sends no request and gives no answer, so the count stays at two.
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setResponseCode(500));
        request("get", "a");
        assertTrue(settle(() -> answers().size() == 1));
        request("post", "b");
        assertTrue(settle(() -> answers().size() == 2));
        assertEquals(Arrays.asList("401||", "-1||"), answers());

        request("put", "c");
        assertEquals(2, answersAfterWorkers().size());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void httpPostFileSendsOneImgPartWithProgress() throws Exception {
        // The 1500-byte file gives progress answers "0|sent|total|" after 1024 and after 1500
        // bytes, then "200|" once the server replies. The multipart body carries the file in one
        // part named "img".
        File file = new File(cocos.getCacheDir(), "up.bin");
        byte[] bytes = new byte[1500];
        Arrays.fill(bytes, (byte) 'x');
        Files.write(file.toPath(), bytes);
        server.enqueue(new MockResponse());
        // The call returns "1" at once when online; progress and the final code come later as
        // answers.
        assertEquals("1", call("Network", "httpPostFile", server.url("/up") + "|" + file));
        assertTrue(settle(() -> answers().contains("200|")));
        assertEquals(Arrays.asList("0|1024|1500|", "0|1500|1500|", "200|"), answers());
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        assertTrue(body.contains("name=\"img\"; filename=\"up.bin\""));
        assertTrue(body.contains(new String(bytes, StandardCharsets.UTF_8)));
    }

    @Test
    public void httpPostFileAnswersTheServersCode() throws Exception {
        File file = new File(cocos.getCacheDir(), "up.bin");
        Files.write(file.toPath(), new byte[]{1});
        server.enqueue(new MockResponse().setResponseCode(500));
        call("Network", "httpPostFile", server.url("/up") + "|" + file);
        // The final answer is the server's own code, here "500|".
        assertTrue(settle(() -> answers().contains("500|")));
    }

    @Test
    public void httpPostFileMissingFileOrOffline() throws Exception {
        // A missing file still returns "1" but gives no answer at all. Offline, the call returns
        // "0", and in neither case does a request reach the server.
        assertEquals("1", call("Network", "httpPostFile", server.url("/up") + "|/no/such/file"));
        assertTrue(answersAfterWorkers().isEmpty());
        offline();
        assertEquals("0", call("Network", "httpPostFile", server.url("/up") + "|/no/such/file"));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void httpDownloadMovesTheTempFileToDest() throws Exception {
        File temp = new File(cocos.getCacheDir(), "d.tmp");
        File dest = new File(cocos.getCacheDir(), "d.bin");
        server.enqueue(new MockResponse().setBody("payload"));
        // The body is written to the temp path and then moved to dest, so the temp file no longer
        // exists afterwards. The 7-byte body gives a single progress answer "0|7|7|".
        assertEquals("1", call("Network", "httpDownload", server.url("/f") + "|" + temp + "|" + dest));
        assertTrue(settle(() -> answers().contains("200|")));
        assertEquals(Arrays.asList("0|7|7|", "200|"), answers());
        assertEquals("payload", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
        assertFalse(temp.exists());
    }

    @Test
    public void httpDownloadErrorPaths() throws Exception {
        File cache = cocos.getCacheDir();
        // A 404 download gives no answer. takeRequest makes sure the request was made before the
        // fixed wait starts, so the empty result is not just a slow worker.
        server.enqueue(new MockResponse().setResponseCode(404));
        call("Network", "httpDownload", server.url("/gone") + "|" + new File(cache, "t") + "|" + new File(cache, "d"));
        server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(answersAfterWorkers().isEmpty());

        // A URL that cannot be used answers "-1|".
        call("Network", "httpDownload", "no-url|" + new File(cache, "t") + "|" + new File(cache, "d"));
        assertTrue(settle(() -> answers().contains("-1|")));

        offline();
        // Offline, the call returns "0" at once.
        assertEquals("0", call("Network", "httpDownload", server.url("/f") + "|t|d"));
    }

    @Test
    public void videoPlayerOpenStartsThePlayerAndAnswersItsResult() {
        // videoPlayerOpen returns null and starts PlayVideoViewActivity for a result, with the URL
        // in the "args" list. The "msg" array in the player's result becomes one answer with its
        // items joined by "|".
        assertNull(call("Media", "videoPlayerOpen", "file:///v.mp4"));
        shadowOf(cocos.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(cocos).getNextStartedActivityForResult();
        assertEquals(PlayVideoViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Collections.singletonList("file:///v.mp4"), started.intent.getStringArrayListExtra("args"));
        shadowOf(cocos).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("msg", new String[]{"m"}));
        assertEquals(Collections.singletonList("m|"), answers());
        assertNull(call("Media", "videoPlayerClose", ""));
    }

    @Test
    public void playerFollowsScreenBroadcastsAndTouchTogglesTheController() {
        ArrayList<String> args = new ArrayList<>(Collections.singletonList("file:///v.mp4"));
        // The player is built directly with the intent the Media module sends, so its VideoView
        // takes the URL from "args".
        PlayVideoViewActivity player = Robolectric.buildActivity(PlayVideoViewActivity.class,
                new Intent(cocos, PlayVideoViewActivity.class).putStringArrayListExtra("args", args)).setup().get();
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals("file:///v.mp4", video.getVideoURIString());
        // Screen-off pauses the video and screen-on starts it again. The broadcasts are limited to
        // the app's package, and the looper is idled so the receiver runs before the state is
        // read.
        player.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF).setPackage(player.getPackageName()));
        shadowOf(player.getMainLooper()).idle();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        player.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON).setPackage(player.getPackageName()));
        shadowOf(player.getMainLooper()).idle();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Each touch down on the video toggles the controller's shown flag, so two touches bring
        // it back to where it started.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        boolean shown = player.mediaController.shown;
        player.videoView.dispatchTouchEvent(down);
        assertEquals(!shown, player.mediaController.shown);
        player.videoView.dispatchTouchEvent(down);
        assertEquals(shown, player.mediaController.shown);
    }

    /** getLastPayResult through MiddleActivity with pref "pay" = value; returns the answers. */
    private List<String> lastPayResult(String value) {
        // The module opens MiddleActivity with tag "getLastPayResult". The answer is built from
        // the "pay" value in the "PreferencesTool" prefs, and MiddleActivity's result is fed back
        // to CocosActivity.
        cocos.getSharedPreferences("PreferencesTool", Context.MODE_PRIVATE).edit().putString("pay", value).commit();
        assertNull(call("Payment", "getLastPayResult", ""));
        shadowOf(cocos.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(cocos).getNextStartedActivityForResult();
        assertEquals("getLastPayResult", started.intent.getBundleExtra("bundle").getString("tag"));
        // MiddleActivity is already finishing after create(), so its result can be read without
        // running the rest of the lifecycle.
        MiddleActivity middle = Robolectric.buildActivity(MiddleActivity.class, started.intent).create().get();
        assertTrue(middle.isFinishing());
        shadowOf(cocos).receiveResult(started.intent, shadowOf(middle).getResultCode(), shadowOf(middle).getResultIntent());
        return answers();
    }

    @Test
    public void lastPayResultAnswersThePrefSplitOnComma() {
        // "ok,123" is split on the comma and answered as "ok|123|".
        assertEquals(Collections.singletonList("ok|123|"), lastPayResult("ok,123"));
    }

    @Test
    public void lastPayResultWithoutCommaGivesNoAnswer() {
        // A value without a comma gives no answer, and pay returns null.
        assertTrue(lastPayResult("ok").isEmpty());
        assertNull(call("Payment", "pay", ""));
    }

    @Test
    public void umengEventsRunWithoutAnswer() {
        // Events with or without JSON attributes, and with a numeric or non-numeric duration such
        // as "x", all return null and give no answer.
        assertNull(call("Statistics", "umengEvent", "id"));
        assertNull(call("Statistics", "umengEvent", "id|{\"k\":\"v\"}"));
        assertNull(call("Statistics", "umengEventDu", "id|{\"k\":\"v\"}|5"));
        assertNull(call("Statistics", "umengEventDu", "id|{\"k\":\"v\"}|x"));
        assertNull(call("Statistics", "umengPageStart", "p"));
        assertNull(call("Statistics", "umengPageEnd", "p"));
        assertTrue(answers().isEmpty());
    }

    @Test
    public void levelsGoToTheGameAgent() {
        // UMGameAgent.calls records each level call; it is cleared so that calls from earlier
        // tests do not appear.
        UMGameAgent.calls.clear();
        assertNull(call("Statistics", "umengStartLevel", "L1"));
        assertNull(call("Statistics", "umengFailLevel", "L1"));
        assertNull(call("Statistics", "umengFinishLevel", "L1"));
        assertEquals(Arrays.asList("startLevel L1", "failLevel L1", "finishLevel L1"), UMGameAgent.calls);
    }

    @Test
    public void wechatLoginAnswersThroughNewIntent() {
        // wechatLogin answers nothing by itself; the answer comes from a later new intent. An
        // intent with action 0 is ignored, and one with action 1 answers its result array joined
        // by "|".
        assertNull(call("User", "wechatLogin", ""));
        assertTrue(answers().isEmpty());
        cocos.onNewIntent(new Intent().putExtra("action", 0).putExtra("result", new String[]{"no"}));
        cocos.onNewIntent(new Intent().putExtra("action", 1).putExtra("result", new String[]{"c", "s"}));
        assertEquals(Collections.singletonList("c|s|"), answers());
    }

    @Test
    public void qqLoginDoesNothing() {
        assertNull(call("User", "qqLogin", ""));
        assertTrue(answers().isEmpty());
    }

    @Test
    public void dispatchPathsOpenTheirScreens() {
        // /mall/web passes its url query value as "key_url", /mall/home opens the same browser
        // with no "key_url", and /webopen opens WebViewActivity with "url".
        DispatchRouter.resolve("ipinyin:///mall/web?url=U").handle(cocos);
        Intent web = shadowOf(cocos).getNextStartedActivity();
        assertEquals(YouzanBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("U", web.getStringExtra("key_url"));

        DispatchRouter.resolve("ipinyin:///mall/home").handle(cocos);
        Intent home = shadowOf(cocos).getNextStartedActivity();
        assertEquals(YouzanBrowserActivity.class.getName(), home.getComponent().getClassName());
        assertFalse(home.hasExtra("key_url"));

        DispatchRouter.resolve("ipinyin:///webopen?url=U&title=T").handle(cocos);
        Intent open = shadowOf(cocos).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("U", open.getStringExtra("url"));
    }
}
