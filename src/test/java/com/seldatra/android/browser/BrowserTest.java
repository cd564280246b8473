/*
 * Robolectric tests for WebViewActivity, its WebViewFragment and the JS bridge carried by
 * BridgeWebView and BridgeWebViewClient. A page-to-native call is simulated the way the bridge
 * sees it: a navigation to the queue signal URL makes the client load IDDApp._fetchQueue, then a
 * return URL carries the page's queued messages. Native replies and pushes show up as evaluated
 * JavaScript wrapped in IDDApp._handleMessageFromNative, which message, reply and pageBody unwrap.
 * One test runs the bundled bridge asset in Rhino to check both directions together. Others cover
 * built-in handlers, JS dialogs, link routing, load errors, the activity tracker and
 * YouzanBrowserActivity.
 */
package com.seldatra.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.TestSupport;
import app.browser.BrowserHandlerRegistry;
import app.dispatch.DispatchRouter;
import app.dispatch.UriDispatch;
import app.executor.AppRuntime;
import app.lifecycle.ActivityTracker;
import app.web.bridge.BridgeHandler;
import app.web.bridge.BridgeWebViewClient;
import app.web.bridge.DialogHandler;
import app.web.bridge.JsCallback;
import app.web.bridge.BridgeHost;

import com.seldatra.android.browser.core.BridgeWebView;
import com.seldatra.android.browser.handler.ResData;
import com.veltelix.dispatch.MallWebDispatch;
import com.veltelix.youzan.YouzanBrowserActivity;
import com.youzan.androidsdk.basic.YouzanBrowser;

import org.cocos2dx.javascript.CocosActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** In-app browser and JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private static final String PAGE = "https://example.org/a";
    /**
     * Start of each script that hands a message to the page; message strips it along with the
     * closing two characters.
     */
    private static final String PREFIX = "IDDApp._handleMessageFromNative(";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, so the fragment and its web
     * view exist on return.
     */
    private WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private WebViewActivity open() {
        return open(WebViewActivity.Companion.createIntent(app, PAGE, "t", 3, 1));
    }

    private static WebViewFragment fragment(WebViewActivity a) {
        return (WebViewFragment) a.getSupportFragmentManager().findFragmentById(R.id.webview_fragment);
    }

    private static BridgeWebView web(WebViewActivity a) {
        return fragment(a).getWebView();
    }

    private static BridgeWebViewClient client(BridgeWebView w) {
        // The shadow returns the client the activity installed, so tests can call its callbacks
        // directly.
        return (BridgeWebViewClient) shadowOf(w).getWebViewClient();
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Request stub in which only the URL and the main-frame flag vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static boolean navigate(BridgeWebView w, String url) {
        return client(w).shouldOverrideUrlLoading(w, request(url, true));
    }

    /** The page's queue as its return URL; each message is {handlerName, data, callbackId} or a reply. */
    private static boolean returnQueue(BridgeWebView w, JSONObject... messages) {
        return navigate(w, "idaddyjs://return/_fetchQueue/" + Uri.encode(new JSONArray(List.of(messages)).toString()));
    }

    /** A page's call as the bridge carries it: signal, then the fetched queue; returns the last evaluated JS. */
    private static String call(BridgeWebView w, String handlerName, String data) throws Exception {
        // The client intercepts the signal URL and answers it by loading the fetch script.
        assertTrue(navigate(w, "idaddyjs://__QUEUE_MESSAGE__/"));
        assertEquals("javascript:IDDApp._fetchQueue();", shadowOf(w).getLastLoadedUrl());
        returnQueue(w, new JSONObject().put("handlerName", handlerName).put("data", data).put("callbackId", "cb_2"));
        // When the handler replies, this is the reply script; when it does not, it is whatever was
        // evaluated last.
        return shadowOf(w).getLastEvaluatedJavascript();
    }

    /** The message a dispatchMessage script carries. */
    private static JSONObject message(String js) throws Exception {
        assertTrue(js, js.startsWith(PREFIX));
        // The payload is a JSON string literal: the tokenizer unquotes it and the result is parsed
        // as the message. For IDDApp._handleMessageFromNative("{...}"); the substring drops the
        // prefix and the closing ");".
        return new JSONObject((String) new JSONTokener(js.substring(PREFIX.length(), js.length() - 2)).nextValue());
    }

    private static JSONObject reply(String js) throws Exception {
        // responseData arrives as a string holding the handler's JSON result.
        return new JSONObject(message(js).getString("responseData"));
    }

    /** The ResData body of a page message sent by sendToBridge. */
    private static JSONObject pageBody(String js) throws Exception {
        JSONObject m = message(js);
        assertEquals("page", m.getString("handlerName"));
        // The message data is a JSON string whose body field is another JSON string, and the page
        // fields sit under its data key.
        return new JSONObject(new JSONObject(m.getString("data")).getString("body")).getJSONObject("data");
    }

    private static void idle() {
        // Runs tasks posted to the main looper, such as toasts and dialog callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launchOpensThePageUnderATitledToolbar() {
        // The title is passed URL-encoded and shown decoded. Starting from an Application context
        // requires FLAG_ACTIVITY_NEW_TASK.
        WebViewActivity.launch(app, PAGE, "a%20b", 3, 1);
        Intent started = nextStarted();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        WebViewActivity a = open(started);
        assertEquals("a b", ((TextView) a.findViewById(R.id.tv_tbar_title)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(PAGE, shadowOf(web(a)).getLastLoadedUrl());

        // A null title hides the toolbar.
        assertEquals(View.GONE, open(WebViewActivity.Companion.createIntent(app, PAGE, null, 1, 1))
                .findViewById(R.id.toolbar).getVisibility());
        // An intent without a URL loads the bundled blank page.
        assertEquals("file:///android_asset/webapp/blank.html",
                shadowOf(web(open(new Intent(app, WebViewActivity.class)))).getLastLoadedUrl());
    }

    @Test
    public void openWebViewForResultStartsWithoutNewTask() {
        CocosActivity cocos = TestSupport.startCocos();
        // The '|'-separated arguments start the page for a result from the game activity, so the
        // intent does not need a new task.
        TestSupport.call("System", "openWebViewForResult", PAGE + "|T|tok|{}|2");
        idle();
        Intent started = shadowOf(cocos).getNextStartedActivityForResult().intent;
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void chromeClientShowsTitleAndProgress() {
        WebViewActivity a = open();
        WebChromeClient chrome = shadowOf(web(a)).getWebChromeClient();
        TextView title = a.findViewById(R.id.tv_tbar_title);
        chrome.onReceivedTitle(web(a), "T");
        // An empty title leaves the previous title in place.
        chrome.onReceivedTitle(web(a), "");
        assertEquals("T", title.getText().toString());
        View progress = a.findViewById(R.id.webview_progress);
        // Progress below 100 shows the bar, and 100 hides it.
        chrome.onProgressChanged(web(a), 50);
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(web(a), 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void closeIconFinishes() {
        WebViewActivity a = open();
        ViewGroup toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        // Clicks each ImageButton child, which is how the toolbar holds its navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void backGoesToThePageThenHistoryThenFinishes() throws Exception {
        WebViewActivity a = open();
        BridgeWebView w = web(a);
        // Page messages are sent only after the page has finished once.
        client(w).onPageFinished(w, PAGE);
        // With controlBack set, back goes to the page as a backPressed page event instead of
        // navigating.
        call(w, "setting", "{\"controlBack\":1}");
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, pageBody(shadowOf(w).getLastEvaluatedJavascript()).getInt("backPressed"));

        WebViewActivity b = open();
        // Two history entries let the web view go back, so the activity stays open.
        shadowOf(web(b)).pushEntryToHistory(PAGE);
        shadowOf(web(b)).pushEntryToHistory("https://example.org/b");
        assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web(b)).getGoBackInvocations());
        assertFalse(b.isFinishing());

        WebViewActivity c = open();
        // With no history and no controlBack, a full press and release of back finishes the
        // activity.
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(c.isFinishing());
    }

    @Test
    public void pageEventsWaitForTheFirstFinishAndScrollOnlyWhenAsked() throws Exception {
        WebViewActivity a = open();
        BridgeWebView w = web(a);
        // Callback ids created on the native side start with APP_CB_1_.
        String first = w.getStartupMessage().get(0).getCallbackId();
        assertTrue(first, first.startsWith("APP_CB_1_"));
        // Finishing the page delivers the queued resume status.
        client(w).onPageFinished(w, PAGE);
        assertEquals("resume", pageBody(shadowOf(w).getLastEvaluatedJavascript()).getString("pageStatus"));

        // Scroll events reach the page only while listenScroll is 1; after it is set to 0, a
        // scroll evaluates nothing new.
        call(w, "setting", "{\"listenScroll\":1}");
        w.scrollTo(0, 10);
        assertEquals(10, pageBody(shadowOf(w).getLastEvaluatedJavascript()).getJSONObject("scroll").getInt("top"));
        String last = call(w, "setting", "{\"listenScroll\":0}");
        w.scrollTo(0, 20);
        assertEquals(last, shadowOf(w).getLastEvaluatedJavascript());
    }

    @Test
    public void pageFinishInjectsTheBridgeAndFlushesStartupMessagesOnce() throws Exception {
        // A bare web view and client with no fragment: finishing the page evaluates only the
        // bridge asset.
        BridgeWebView lone = new BridgeWebView(app);
        BridgeWebViewClient loneClient = new BridgeWebViewClient(lone, null);
        loneClient.onPageFinished(lone, PAGE);
        StringBuilder js = new StringBuilder();
        // The expected script is the asset with its comment lines dropped and the remaining lines
        // joined without newlines.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(app.getAssets().open("seldatra/JsBridge-min.js")))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.trim().startsWith("//")) js.append(line);
            }
        }
        assertEquals(js.toString(), shadowOf(lone).getLastEvaluatedJavascript());
        // Network images are no longer blocked once the page finishes.
        assertFalse(lone.getSettings().getBlockNetworkImage());

        WebViewActivity a = open();
        BridgeWebView w = web(a);
        client(w).onPageFinished(w, PAGE);
        assertTrue(shadowOf(w).getLastEvaluatedJavascript().startsWith(PREFIX));
        // Startup messages are flushed once and the list becomes null, so the second finish only
        // injects the asset again.
        assertNull(w.getStartupMessage());
        client(w).onPageFinished(w, PAGE);
        assertEquals(js.toString(), shadowOf(w).getLastEvaluatedJavascript());

        WebViewActivity b = open();
        BridgeWebView bw = web(b);
        // After a main-frame error, finishing injects nothing and the load tips stay visible.
        client(bw).onReceivedError(bw, request(PAGE, true), error(-2, "net error"));
        client(bw).onPageFinished(bw, PAGE);
        assertNull(shadowOf(bw).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, fragment(b).getLoadTips().getVisibility());
    }

    @Test
    public void pageCallReachesItsHandlerAndTheReplyComesBack() throws Exception {
        WebViewActivity a = open();
        BridgeWebView w = web(a);
        // The full reply script for a setting call: responseData with code 0 and msg OK, keyed by
        // the page's callbackId cb_2.
        assertEquals("IDDApp._handleMessageFromNative(\"{\\\"responseData\\\":{\\\"code\\\":0,"
                        + "\\\"msg\\\":\\\"OK\\\"},\\\"responseId\\\":\\\"cb_2\\\"}\");",
                call(w, "setting", "{\"controlBack\":1}"));
        assertEquals(1, fragment(a).getBridgeState().getControlBack());
        // An unknown handler name gets an error message that names it.
        assertEquals("NOT support [nope.x]!", reply(call(w, "nope.x", "{}")).getString("msg"));
    }

    /** Feeds each iframe src the asset set through the client, and evaluates in Rhino what the app loads or evaluates. */
    private static void pump(BridgeWebView w, Context cx, Scriptable scope) {
        // Drains the URLs the page assigned to iframe src, round after round, until a round
        // produces none.
        for (String out; !(out = Context.toString(cx.evaluateString(scope, "var o = sent.join(' '); sent = []; o;", "q", 1, null))).isEmpty(); ) {
            for (String url : out.split(" ")) {
                // Resets the last loaded URL and evaluated script so only what this navigation
                // produces is fed back to Rhino.
                w.loadUrl("about:none");
                w.evaluateJavascript("none", null);
                navigate(w, url);
                String loaded = shadowOf(w).getLastLoadedUrl();
                // javascript: URLs run without their scheme, which is the first 11 characters.
                if (loaded.startsWith("javascript:")) cx.evaluateString(scope, loaded.substring(11), "load", 1, null);
                String evaluated = shadowOf(w).getLastEvaluatedJavascript();
                if (!"none".equals(evaluated)) cx.evaluateString(scope, evaluated, "eval", 1, null);
            }
        }
    }

    @Test
    public void jsAssetCarriesCallsBothWays() {
        WebViewActivity a = open();
        BridgeWebView w = web(a);
        // Clearing startup messages leaves the asset as the only script evaluated by the finish.
        w.setStartupMessage(null);
        client(w).onPageFinished(w, PAGE);
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            // Stubs window and document so each iframe src assignment is recorded in sent instead
            // of loading anything.
            cx.evaluateString(scope, "var window = this; var sent = []; var document = { documentElement: { appendChild: function () {} },"
                    + " createElement: function () { var f = { style: {} }; Object.defineProperty(f, 'src', { set: function (v) { sent.push(v); } }); return f; } };",
                    "stub", 1, null);
            cx.evaluateString(scope, shadowOf(w).getLastEvaluatedJavascript(), "asset", 1, null);
            // The page calls test.echo, and pump carries the signal, the fetch and the reply until
            // got is set.
            cx.evaluateString(scope, "var got; IDDApp.callHandler('test.echo', '{\"a\":1}', function (r) { got = r; });", "page", 1, null);
            pump(w, cx, scope);
            assertEquals("{\"code\":0,\"msg\":\"data received\",\"data\":{\"a\":1}}", Context.toString(cx.evaluateString(scope, "JSON.stringify(got)", "got", 1, null)));

            List<String> got = new ArrayList<>();
            // This message reaches the page before any 'page' handler is registered there.
            fragment(a).sendToBridge("page", new ResData(), got::add);
            cx.evaluateString(scope, shadowOf(w).getLastEvaluatedJavascript(), "native", 1, null);
            String register = "IDDApp.registerHandler('page', function (data, respond) { seen++; respond('ack'); });";
            // The handler is registered twice, yet seen ends at 2 for two messages, so each
            // message is handled once, the early one included.
            cx.evaluateString(scope, "var seen = 0; " + register + register, "page", 1, null);
            fragment(a).sendToBridge("page", new ResData(), got::add);
            cx.evaluateString(scope, shadowOf(w).getLastEvaluatedJavascript(), "native", 1, null);
            pump(w, cx, scope);
            // Both native callbacks receive the page's 'ack'.
            assertEquals(List.of("ack", "ack"), got);
            assertEquals("2", Context.toString(cx.evaluateString(scope, "seen", "seen", 1, null)));
        } finally {
            Context.exit();
        }
    }

    @Test
    public void bridgeRulesForRepliesAndHandlerNames() throws Exception {
        WebViewActivity a = open();
        BridgeWebView w = web(a);
        client(w).onPageFinished(w, PAGE);
        List<String> got = new ArrayList<>();
        fragment(a).sendToBridge("page", new ResData(), got::add);
        // Native messages carry a callbackId, and the page's answer refers to it as responseId.
        String id = message(shadowOf(w).getLastEvaluatedJavascript()).getString("callbackId");
        JSONObject answer = new JSONObject().put("responseId", id).put("responseData", "ok");
        // The same answer delivered twice reaches the callback only once.
        for (int i = 0; i < 2; i++) {
            navigate(w, "idaddyjs://__QUEUE_MESSAGE__/");
            returnQueue(w, answer);
        }
        assertEquals(List.of("ok"), got);
        fragment(a).sendToBridge("page", new ResData(), got::add);
        id = message(shadowOf(w).getLastEvaluatedJavascript()).getString("callbackId");
        // A return URL starting with a callback id passes the rest of the path, decoded, as the
        // reply: a/b%2Fc gives a/b/c.
        assertTrue(navigate(w, "idaddyjs://return/" + id + "/a/b%2Fc"));
        assertEquals(List.of("ok", "a/b/c"), got);

        String before = shadowOf(w).getLastEvaluatedJavascript();
        // A test.x call without data is consumed but evaluates nothing.
        assertTrue(returnQueue(w, new JSONObject().put("handlerName", "test.x").put("callbackId", "cb_9")));
        assertEquals(before, shadowOf(w).getLastEvaluatedJavascript());

        List<String> stolen = new ArrayList<>();
        // A handler registered later under the name test does not take over the built-in test
        // handler.
        BrowserHandlerRegistry.INSTANCE.registerHandler(new BridgeHandler() {
            public String getName() { return "test"; }
            public void handle(BridgeHost v, String action, String params, JsCallback cb) { stolen.add(action); }
        });
        assertEquals("data received", reply(call(w, "test.x", "{}")).getString("msg"));
        assertTrue(stolen.isEmpty());
    }

    @Test
    public void builtInHandlersAnswer() throws Exception {
        WebViewActivity a = open();
        BridgeWebView w = web(a);
        JSONObject echo = reply(call(w, "test.echo", "{\"a\":1}"));
        assertEquals("{\"a\":1}", echo.getJSONObject("data").toString());

        // listenScroll -1 leaves the current value of 1 unchanged, while controlBack is still set.
        fragment(a).getBridgeState().setListenScroll(1);
        assertEquals(0, reply(call(w, "setting", "{\"controlBack\":1,\"listenScroll\":-1}")).getInt("code"));
        assertEquals(1, fragment(a).getBridgeState().getControlBack());
        assertEquals(1, fragment(a).getBridgeState().getListenScroll());

        // The app handler accepts null data and answers with the runtime's identity fields.
        JSONObject info = reply(call(w, "app", null)).getJSONObject("data");
        assertEquals(AppRuntime.getAppId(), info.getString("appId"));
        assertEquals(AppRuntime.getCaller(), info.getString("caller"));
        assertEquals(AppRuntime.getHirer(), info.getString("hirer"));
        assertEquals(AppRuntime.INSTANCE.getChannel(), info.getString("channel"));
        assertEquals(AppRuntime.getDeviceId(), info.getString("deviceId"));
        assertEquals(app.getPackageName(), info.getString("pkgName"));
        assertEquals(AppRuntime.getVersionCode(), info.getLong(""));
    }

    @Test
    public void pageOpenStartsPagesAndApps() throws Exception {
        WebViewActivity a = open();
        BridgeWebView w = web(a);
        // fullscreen 1 opens the page with an orientation extra of 0.
        JSONObject r = reply(call(w, "page.open", "{\"url\":\"https://example.org/b\",\"title\":\"B\",\"fullscreen\":1}"));
        assertEquals(0, r.getInt("code"));
        Intent page = nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(0, page.getIntExtra("orientation", -1));

        assertEquals("{\"code\":-1,\"msg\":\"open failed\"}", reply(call(w, "page.open", "{\"url\":\"ilisten://x\"}")).toString());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.appshare.android.ilisten");
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.appshare.android.ilisten";
        ri.activityInfo.name = "com.appshare.android.ilisten.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, ri);
        assertEquals(0, reply(call(w, "page.open", "{\"url\":\"ilisten://x\"}")).getInt("code"));
        assertEquals(new ComponentName("com.appshare.android.ilisten", "com.appshare.android.ilisten.Main"), nextStarted().getComponent());
        // A missing url is rejected and nothing is started.
        assertEquals("{\"code\":-1,\"msg\":\"url not be null\"}", reply(call(w, "page.open", "{}")).toString());
        assertNull(nextStarted());

        // A handler name without an action after the dot is unsupported.
        assertEquals("NOT support [page.null]!", reply(call(w, "page", "{}")).getString("msg"));
        // With no current activity, page.open cannot start anything and reports failure.
        ActivityTracker.getInstance().currentActivity = null;
        assertEquals("open failed", reply(call(w, "page.open", "{\"url\":\"https://example.org/b\"}")).getString("msg"));
    }

    @Test
    public void pageCloseFinishesWithoutReply() throws Exception {
        WebViewActivity a = open();
        BridgeWebView w = web(a);
        String before = shadowOf(w).getLastEvaluatedJavascript();
        // page.close sends no reply, so the last evaluated script stays the same.
        assertEquals(before, call(w, "page.close", "{}"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void payResultSetsTheActivityResult() throws Exception {
        WebViewActivity a = open();
        BridgeWebView w = web(a);
        // The data string becomes the data extra of a RESULT_OK intent; with null data no result
        // intent is set.
        call(w, "pay.result", "[\"paid\"]");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("[\"paid\"]", shadowOf(a).getResultIntent().getStringExtra("data"));
        call(w, "pay.result", null);
        assertNull(shadowOf(a).getResultIntent());
        // An unknown action is reported as unsupported under the bare name pay.
        assertEquals("NOT support [pay.null]!", reply(call(w, "pay", "{}")).getString("msg"));
        assertEquals("NOT support [pay]!", reply(call(w, "pay.x", "{}")).getString("msg"));
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search for the first EditText in the view tree, returning null when there is
     * none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void jsDialogsAnswerTheirResults() {
        WebViewActivity a = open();
        BridgeWebView w = web(a);
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        List<String> results = new ArrayList<>();
        // Alert's positive button confirms it, confirm's negative button cancels it, and prompt's
        // positive button confirms it with the edited text. The prompt field starts filled with
        // the default value.
        assertTrue(chrome.onJsAlert(w, PAGE, "m", new JsResult(r -> results.add("alert " + r.getResult()))));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsResult confirm = new JsResult(r -> results.add("confirm " + r.getResult()));
        assertTrue(chrome.onJsConfirm(w, PAGE, "m", confirm));
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(chrome.onJsPrompt(w, PAGE, "m", "d", new JsPromptResult(r -> results.add("prompt " + ((JsPromptResult) r).getStringResult()))));
        EditText text = editText(latestDialog().getWindow().getDecorView());
        assertEquals("d", text.getText().toString());
        text.setText("v");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(confirm).wasCancelled());
        assertEquals(List.of("alert true", "prompt v"), results);
        // Pressing back on each dialog cancels its result.
        JsResult alert = new JsResult(r -> { }), confirmed = new JsResult(r -> { });
        JsPromptResult prompt = new JsPromptResult(r -> { });
        chrome.onJsAlert(w, PAGE, "m", alert);
        latestDialog().onBackPressed();
        chrome.onJsConfirm(w, PAGE, "m", confirmed);
        latestDialog().onBackPressed();
        chrome.onJsPrompt(w, PAGE, "m", "d", prompt);
        latestDialog().onBackPressed();
        idle();
        for (JsResult r : List.of(alert, confirmed, prompt)) assertTrue(shadowOf(r).wasCancelled());

        DialogHandler kept = BrowserHandlerRegistry.jsDialogHandler;
        // Without a dialog handler the chrome client returns false, which leaves the alert to the
        // WebView itself.
        BrowserHandlerRegistry.jsDialogHandler = null;
        try {
            assertFalse(chrome.onJsAlert(w, PAGE, "m", new JsResult(r -> { })));
        } finally {
            BrowserHandlerRegistry.jsDialogHandler = kept;
        }
    }

    @Test
    public void linksGoToRoutesOrOutsideApps() {
        WebViewActivity a = open();
        BridgeWebView w = web(a);
        // Takes the intent left from opening the activity so later checks see only what the links
        // start.
        nextStarted();
        // Plain https links load in place, including one with a malformed percent escape.
        assertFalse(navigate(w, "https://example.org"));
        assertFalse(navigate(w, "https://example.org/?p=100%"));
        // App routes go through the dispatcher; webopen starts the web page with its url extra.
        assertTrue(navigate(w, "ipinyin:///webopen?url=" + Uri.encode(PAGE)));
        assertEquals(PAGE, nextStarted().getStringExtra("url"));
        // Other schemes go out as ACTION_VIEW. When checkActivities finds nothing to handle them,
        // the client returns false.
        assertTrue(navigate(w, "market://details?id=x"));
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=x", view.getDataString());
        shadowOf(app).checkActivities(true);
        assertFalse(navigate(w, "market://details?id=y"));

        // A route URL reported as finished is dispatched as well.
        client(w).onPageFinished(w, "ipinyin:///webopen?url=" + Uri.encode(PAGE));
        assertEquals(WebViewActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static WebResourceError error(int code, String description) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return description; }
        };
    }

    @Test
    public void loadErrorsShowTipsAndToasts() {
        WebViewActivity a = open();
        BridgeWebView w = web(a);
        BridgeWebViewClient c = client(w);
        // A main-frame -2 error shows the tips and toasts its description. Clicking the tips
        // reloads, and the next start and finish hide them.
        c.onReceivedError(w, request(PAGE, true), error(-2, "net error"));
        idle();
        View tips = fragment(a).getLoadTips();
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("net error", ShadowToast.getTextOfLatestToast());
        tips.performClick();
        assertEquals(1, shadowOf(w).getReloadInvocations());
        c.onPageStarted(w, PAGE, null);
        c.onPageFinished(w, PAGE);
        assertEquals(View.GONE, tips.getVisibility());

        // Other error codes only toast, and sub-frame errors neither toast nor show the tips.
        c.onReceivedError(w, request(PAGE, true), error(-1, "other"));
        idle();
        assertEquals("other", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tips.getVisibility());
        int toasts = ShadowToast.shownToastCount();
        c.onReceivedError(w, request(PAGE, false), error(-2, "sub"));
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        boolean[] cancelled = {false};
        // SSL errors are answered by cancelling the load.
        c.onReceivedSslError(w, new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", (Date) null, null), PAGE));
        assertTrue(cancelled[0]);
    }

    @Test
    public void dispatchRouterMapsPathsAndKeepsFirstValues() {
        // A repeated query key keeps its first value. Unknown paths and the empty string resolve
        // to null.
        UriDispatch d = DispatchRouter.resolve("ipinyin:///mall/web?url=x&url=y");
        assertTrue(d instanceof MallWebDispatch);
        assertEquals("x", d.mScheme.queryParams.get("url"));
        assertNull(DispatchRouter.resolve("ipinyin:///other"));
        assertNull(DispatchRouter.resolve(""));
    }

    @Test
    public void trackerFollowsResumedBaseActivitiesOnly() {
        // The tracker makes the resumed activity current, and the count drops to 0 after pause and
        // stop. A YouzanBrowserActivity that opens later does not replace it as current.
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.Companion.createIntent(app, PAGE, "t", 3, 1)).setup();
        ActivityTracker t = ActivityTracker.getInstance();
        assertEquals(c.get(), t.currentActivity);
        assertEquals(1, t.activityCount);
        c.pause().stop();
        assertEquals(0, t.activityCount);
        Robolectric.buildActivity(YouzanBrowserActivity.class).setup();
        assertEquals(c.get(), t.currentActivity);
    }

    @Test
    public void youzanPageLoadsShowsTitleAndGoesBack() {
        // The key_url extra is loaded; without it, a default home page is loaded.
        YouzanBrowserActivity a = Robolectric.buildActivity(YouzanBrowserActivity.class,
                new Intent(app, YouzanBrowserActivity.class).putExtra("key_url", PAGE)).setup().get();
        YouzanBrowser b = a.browser;
        assertEquals(PAGE, shadowOf(b).getLastLoadedUrl());
        shadowOf(b).getWebChromeClient().onReceivedTitle(b, "Shop");
        assertEquals("Shop", a.titleLabel.getText().toString());
        shadowOf(b).pushEntryToHistory(PAGE);
        shadowOf(b).pushEntryToHistory("https://example.org/b");
        // The back image goes back while there is history and finishes the activity once there is
        // none.
        a.findViewById(cn.seldatra.android.ilisten.pinyin.R.id.mYouzanBackImg).performClick();
        assertFalse(a.isFinishing());
        a.findViewById(cn.seldatra.android.ilisten.pinyin.R.id.mYouzanBackImg).performClick();
        assertTrue(a.isFinishing());

        YouzanBrowserActivity plain = Robolectric.buildActivity(YouzanBrowserActivity.class).setup().get();
        assertEquals("https://shop.example/home", shadowOf(plain.browser).getLastLoadedUrl());
    }
}
