/*
 * Drives the pay flow under Robolectric: either a page's bridge call or OrderPayingActivity.start
 * issues the screen's intent, the screen is created from it, and each payment outcome is read from
 * the strings the recorder listener appends to events. The screen either pays at once with the
 * page's payMethod or shows PayMethodDialog, whose rows come from the page's payMethods or from
 * the server's pay-way list. Outcomes reach the listeners kept on the shared PaymentCenter
 * instance, so listen registers the recorder before each test and reset clears that list,
 * PayTask's reply and the server config afterwards. The static OrderPayingActivity.weixinPaying
 * flag and WeixinChannel's response holder also outlive a single screen and are checked directly.
 */
package com.seldatra.android.pay;

import static app.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.seldatra.android.browser.WebViewActivity;
import com.seldatra.android.browser.WebViewFragment;
import com.seldatra.android.browser.core.BridgeWebView;
import com.seldatra.android.framework.repository.Resource;
import com.seldatra.android.pay.ui.OrderPayingActivity;
import com.seldatra.android.pay.ui.WXPayCallbackActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.core.pay.method.PayCallback;
import app.common.core.pay.method.channel.WeixinChannel;
import app.executor.AppExecutors;
import app.executor.DataCallback;
import app.jsbridge.handler.PayListenerAdapter;
import app.pay.PaymentCenter;
import app.web.bridge.BridgeWebViewClient;
import pay.method.config.ApiServerConfig;
import pay.method.config.ServerConfigs;
import pay.method.dialog.PayMethodDialog;

/** The page's pay.launch, the pay screen, its chooser and its four channels, and the WeChat reply screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each outcome becomes one string here: "success:" plus the result, "error:" plus code and
     * message joined by colons, or "cancel"; an alipay failure with status 4000 and memo m, for
     * example, is stored as "error:30110-4000:m".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * onStart adds nothing, so events holds only final outcomes and pay's wait for a non-empty
     * list ends on a result, not on a start notice.
     */
    private final PayCallback recorder = new PayCallback() {
        @Override public void onStart() { }
        @Override public void onSuccess(String result) { events.add("success:" + result); }
        @Override public void onError(String errCode, String errMsg) { events.add("error:" + errCode + ":" + errMsg); }
        @Override public void onCancel() { events.add("cancel"); }
    };

    @Before
    public void listen() {
        // getInstance hands back the same object on every call, as the listener checks below rely
        // on, so a listener added here stays registered until reset clears the list.
        PaymentCenter.getInstance().listeners.add(recorder);
    }

    @After
    public void reset() {
        // Clearing the listeners, returning PayTask to its default answer (resultStatus 6001, read
        // as a cancel) and replacing ServerConfigs.defaultConfig keeps a listener, reply or mock
        // server address set by one test from reaching the next.
        PaymentCenter.getInstance().listeners.clear();
        PayTask.setReply(null);
        ServerConfigs.defaultConfig = new ApiServerConfig();
    }

    /** OrderPayingActivity.start as the page's pay.launch calls it; returns the intent it started. */
    private Intent start(String json) throws Exception {
        // getNextStartedActivity takes the oldest intent the application started and has not yet
        // handed out, so each call of start consumes one started intent.
        OrderPayingActivity.start(app, new JSONObject(json));
        return shadowOf(app).getNextStartedActivity();
    }

    private ActivityController<OrderPayingActivity> open(String json) throws Exception {
        // setup drives the screen through create, start, resume and visible before open returns.
        return Robolectric.buildActivity(OrderPayingActivity.class, start(json)).setup();
    }

    /** Opens the screen and waits until a listener was told something. */
    private OrderPayingActivity pay(String json) throws Exception {
        // settle comes from TestSupport and is asserted true, so the test fails if no outcome ever
        // lands in events; once events already holds an entry, later calls return without waiting.
        OrderPayingActivity a = open(json).get();
        assertTrue(settle(() -> !events.isEmpty()));
        return a;
    }

    private static String third(String method, String params) throws Exception {
        // _3rdParams is put as a string, not a nested object: third("gcsbb", "{}") gives
        // {"payMethod":"gcsbb","_3rdParams":"{}"}.
        return new JSONObject().put("payMethod", method).put("_3rdParams", params).toString();
    }

    private ListView chooserList() {
        // getLatestDialog is asked again on each call, so the lookup follows a newly opened
        // chooser rather than an earlier one.
        return ShadowDialog.getLatestDialog().findViewById(R.id.lv_pay);
    }

    private static String msg(int id) {
        // Expected messages are looked up from the app's string resources so the assertions follow
        // their current text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void pageLaunchRepliesToItsCallback() throws Exception {
        // Opens the in-app browser page so its BridgeWebView and bridge client can receive a
        // pay.launch call the way a page script sends one.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.Companion.createIntent(app, "https://example.org/a", "t", 3, 1)).setup().get();
        BridgeWebView w = ((WebViewFragment) page.getSupportFragmentManager()
                .findFragmentById(com.seldatra.android.browser.R.id.webview_fragment)).getWebView();
        BridgeWebViewClient client = (BridgeWebViewClient) shadowOf(w).getWebViewClient();
        // callbackId c1 must come back as responseId in the reply evaluated on the page; data is
        // the JSON the page hands to pay.launch.
        JSONObject call = new JSONObject().put("handlerName", "pay.launch").put("callbackId", "c1")
                .put("data", third("gcsbb", "{\"order_pay_success_url\":\"u\"}"));
        // The call is fed in two steps: the first URL announces a queued message and the second
        // carries the URL-encoded JSON array holding the call.
        client.handleBridgeUrl(w, "idaddyjs://__QUEUE_MESSAGE__/");
        client.handleBridgeUrl(w, "idaddyjs://return/_fetchQueue/" + Uri.encode(new JSONArray().put(call).toString()));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(started.hasExtra("_-_order_params_-_"));
        Robolectric.buildActivity(OrderPayingActivity.class, started).setup();
        // Idling the main looper runs pending main-thread work so the JavaScript reply has been
        // evaluated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(w).getLastEvaluatedJavascript();
        String prefix = "IDDApp._handleMessageFromNative(";
        // The script has the form IDDApp._handleMessageFromNative("...");, so cutting the prefix
        // and the last two characters ); leaves a quoted string literal; JSONTokener.nextValue
        // unquotes it into the message text, which is then parsed as JSON.
        JSONObject reply = new JSONObject((String) new JSONTokener(js.substring(prefix.length(), js.length() - 2)).nextValue());
        assertEquals("c1", reply.getString("responseId"));
        // A successful gcsbb payment answers the page with code 1 and an empty msg.
        assertEquals("{\"code\":1,\"msg\":\"\"}", reply.getString("responseData"));
        // No listener added for the page call is left registered once it has answered; only the
        // recorder remains.
        assertEquals(Collections.singletonList(recorder), PaymentCenter.getInstance().listeners);
    }

    @Test
    public void startPassesOnlyWhatThePageChose() throws Exception {
        Intent i = start("{\"payMethod\":\"weixin\",\"_3rdParams\":\"t\",\"order\":\"o\"}");
        assertEquals(OrderPayingActivity.class.getName(), i.getComponent().getClassName());
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The parameters travel as one serializable PayParams under this key; with payMethod and
        // _3rdParams present, order is not copied even though the JSON has it.
        PayParams p = (PayParams) i.getSerializableExtra("_-_order_params_-_");
        assertEquals("weixin", p.payMethod);
        assertEquals("t", p._3rdParams);
        assertNull(p.order);

        String list = ",\"payMethods\":[{\"type\":\"gcsbb\",\"name\":\"G\"}]}";
        // With an order and a payMethod but no _3rdParams, the page's payMethods list is dropped;
        // only the next call, without payMethod, keeps it.
        p = (PayParams) start("{\"order\":\"o\",\"payMethod\":\"alipay\"" + list).getSerializableExtra("_-_order_params_-_");
        assertEquals("o", p.order);
        assertNull(p._3rdParams);
        assertNull(p.payMethods);
        p = (PayParams) start("{\"order\":\"o\"" + list).getSerializableExtra("_-_order_params_-_");
        assertEquals("gcsbb", p.payMethods.get(0).type);
        assertEquals("G", p.payMethods.get(0).name);
    }

    @Test
    public void missingOrderOrMethodsClosesTheScreen() throws Exception {
        // Neither input carries a payMethod or a payMethods list, so each screen finishes at once
        // with the same parameter-error toast.
        for (String json : new String[] {"{}", "{\"order\":\"{}\"}"}) {
            assertTrue(json, open(json).get().isFinishing());
            assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        }
        // Neither the chooser nor any channel was reached: no dialog was shown and no listener was
        // told anything.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(events.isEmpty());
    }

    @Test
    public void chooserShowsThePageList() throws Exception {
        OrderPayingActivity a = open("{\"order\":\"{}\",\"payMethods\":[{\"type\":\"gcsbb\",\"name\":\"G\"},"
                + "{\"type\":\"weixin\",\"name\":\"W\"}]}").get();
        // With the list given by the page the loading view is already hidden after setup; the rows
        // may arrive later, hence the wait on the adapter.
        assertEquals(View.GONE, a.findViewById(R.id.rl_loading).getVisibility());
        assertTrue(settle(() -> chooserList().getAdapter() != null));
        ListView lv = chooserList();
        assertEquals(2, lv.getAdapter().getCount());
        // Icons follow each row's type, not its name: gcsbb shows ic_pay_daddy_coin and weixin
        // shows ic_pay_weixin, while the label is the page's name field.
        int[] icons = {R.drawable.ic_pay_daddy_coin, R.drawable.ic_pay_weixin};
        String[] names = {"G", "W"};
        for (int i = 0; i < 2; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_pay_name)).getText().toString());
            ImageView icon = row.findViewById(R.id.iv_pay_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        PayMethodDialog d = new PayMethodDialog(a, null);
        // A successful Resource with null data yields zero rows instead of a failure.
        d.bindResource(Resource.success(null));
        assertEquals(0, d.listView.getAdapter().getCount());
    }

    @Test
    public void chooserLoadsTheServerList() throws Exception {
        MockWebServer server = new MockWebServer();
        // Responses are served in order: the first open gets the two-entry list, the second open
        // gets HTTP 500.
        server.enqueue(new MockResponse().setBody("{\"payway_list\":[{\"payWay_type\":\"alipay\",\"payWay_name\":\"A\"},"
                + "{\"payWay_type\":\"weixin\",\"payWay_name\":\"W\"}]}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        try {
            String base = "http://" + server.getHostName() + ":" + server.getPort();
            // Points the chooser's requests at the local mock server; reset puts a fresh
            // ApiServerConfig back afterwards.
            ServerConfigs.defaultConfig = new ApiServerConfig() {
                @Override public String baseUrl() { return base; }
            };
            // The page's one-row list is not what appears here: the two rows asserted below come
            // from the server's answer.
            open("{\"order\":\"{}\",\"payMethod\":\"-\",\"payMethods\":[{\"type\":\"gcsbb\",\"name\":\"G\"}]}");
            // Checked before any waiting: the progress indicator shows while the list is being
            // fetched.
            assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.progress).getVisibility());
            assertTrue(settle(() -> chooserList().getAdapter() != null));
            ListAdapter rows = chooserList().getAdapter();
            assertEquals(2, rows.getCount());
            assertEquals("A", ((TextView) rows.getView(0, null, chooserList()).findViewById(R.id.tv_pay_name)).getText().toString());
            // takeRequest returns the first request the server received, the list fetch: a GET on
            // /api.php with method=biz.getPayWayList.
            RecordedRequest req = server.takeRequest();
            assertEquals("GET", req.getMethod());
            assertEquals("/api.php", req.getRequestUrl().encodedPath());
            assertEquals("biz.getPayWayList", req.getRequestUrl().queryParameter("method"));

            // A blank payMethod with no page list also fetches from the server, which now answers
            // 500: the error view shows "Server Error", progress is hidden and the list gets no
            // adapter.
            open("{\"order\":\"{}\",\"payMethod\":\"\"}");
            View error = ShadowDialog.getLatestDialog().findViewById(R.id.tv_error);
            assertTrue(settle(() -> error.getVisibility() == View.VISIBLE));
            assertEquals("Server Error", ((TextView) error).getText().toString());
            assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.progress).getVisibility());
            assertNull(chooserList().getAdapter());
        } finally {
            // Shut down in finally so a failed assertion still stops the server.
            server.shutdown();
        }
    }

    @Test
    public void chooserRowPaysAndEveryListenerIsTold() throws Exception {
        List<String> page = new ArrayList<>();
        // Inserted ahead of the recorder; PayListenerAdapter passes the outcome on to this
        // DataCallback, which records code and data.
        PaymentCenter.getInstance().listeners.add(0, new PayListenerAdapter(new DataCallback<Object>() {
            @Override public void onResult(int code, Object data) { page.add(code + ":" + data); }
        }));
        OrderPayingActivity a = open("{\"order\":\"{\\\"order_pay_success_url\\\":\\\"u\\\"}\","
                + "\"payMethods\":[{\"type\":\"gcsbb\",\"name\":\"G\"}]}").get();
        assertTrue(settle(() -> chooserList().getAdapter() != null));
        ListView lv = chooserList();
        // Clicking the single gcsbb row pays with the order's order_pay_success_url u, so the
        // recorder sees success:u and the DataCallback gets code 2 with empty data.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals(Collections.singletonList("success:u"), events);
        assertEquals(Collections.singletonList("2:"), page);
        // After one outcome the adapter listener is gone while the recorder stays; the dialog is
        // dismissed and the screen finishes.
        assertEquals(Collections.singletonList(recorder), PaymentCenter.getInstance().listeners);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void chooserCancelOnlyCloses() throws Exception {
        OrderPayingActivity a = open("{\"order\":\"{}\",\"payMethods\":[{\"type\":\"gcsbb\",\"name\":\"G\"}]}").get();
        // Cancelling the chooser closes the screen without telling any listener.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertTrue(events.isEmpty());

        // A chooser built with no list and its own PayMethodListener shows that the cancel
        // button's click reaches onCancel.
        PayMethodDialog d = new PayMethodDialog(a, null);
        d.listener = new PayMethodDialog.PayMethodListener() {
            @Override public boolean isHidden(String method) { return false; }
            @Override public void onSelect(String method) { }
            @Override public void onCancel() { events.add("cancel"); }
        };
        d.cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), events);
    }

    @Test
    public void unsupportedMethodKeepsTheScreen() throws Exception {
        // An unknown payMethod reports error 10000 with the not-supported message and, unlike the
        // alipay and weixin failures below, leaves the screen open.
        OrderPayingActivity a = pay("{\"order\":\"{}\",\"payMethod\":\"google\"}");
        assertEquals(Collections.singletonList("error:10000:" + msg(R.string.pay_method_not_support)), events);
        assertFalse(a.isFinishing());
    }

    @Test
    public void payInfoComesFromThirdParamsElseOrder() throws Exception {
        // Pay info is read from _3rdParams when present: "{}" lacks alipay_request_str, so alipay
        // fails with 20000 and a null message and the screen finishes.
        assertTrue(pay(third("alipay", "{}")).isFinishing());
        assertEquals("error:20000:null", events.remove(0));
        // Without _3rdParams the order JSON is the pay info, so gcsbb reports its
        // order_pay_success_url o.
        pay("{\"order\":\"{\\\"order_pay_success_url\\\":\\\"o\\\"}\",\"payMethod\":\"gcsbb\"}");
        assertEquals("success:o", events.remove(0));
    }

    @Test
    public void alipayAnswers() throws Exception {
        String params = "{\"alipay_request_str\":\"x\"}";
        // payV2's default answer, resultStatus 6001, comes back as a cancel.
        pay(third("alipay", params));
        assertEquals("cancel", events.remove(0));
        PayTask.setReply(Map.of("resultStatus", "9000"));
        pay(third("alipay", params));
        // Status 9000 is a success with an empty result.
        assertEquals("success:", events.remove(0));
        PayTask.setReply(Map.of("resultStatus", "4000", "memo", "m"));
        pay(third("alipay", params));
        // Other statuses become an error whose code joins 30110, a dash and the status, here
        // "30110-4000", with the memo as message.
        assertEquals("error:30110-4000:m", events.remove(0));
    }

    @Test
    public void weixinWithoutTheWechatApp() throws Exception {
        String order = "{\"appid\":\"a\",\"partnerid\":\"p\",\"prepayid\":\"i\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";
        // No WeChat app is installed in the Robolectric package manager, so a complete order fails
        // with 30202, the screen finishes and weixinPaying stays false.
        assertTrue(pay(third("weixin", order)).isFinishing());
        assertEquals("error:30202:" + msg(R.string.pay_err_wx_no_support), events.remove(0));
        assertFalse(OrderPayingActivity.weixinPaying);
        // Pay info that is not JSON fails earlier, with 30201 and the missing-parameter message.
        pay(third("weixin", "x"));
        assertEquals("error:30201:" + msg(R.string.pay_err_param_null), events.remove(0));
    }

    @Test
    public void gcsbbAndOtherPerson() throws Exception {
        String nul = msg(R.string.pay_err_param_null);
        // events is not cleared between the five calls, so their outcomes are compared in order in
        // one list below.
        pay(third("gcsbb", "{\"order_pay_success_url\":\"u\"}"));
        pay(third("gcsbb", "x"));
        // otherperson with order_price 0 succeeds with its url, price 10 fails with 32102 and
        // pay_err_open_act, and non-JSON pay info fails with 32101.
        pay(third("otherperson", "{\"order_price\":\"0\",\"order_pay_success_url\":\"v\"}"));
        pay(third("otherperson", "{\"order_price\":\"10\"}"));
        pay(third("otherperson", "x"));
        assertEquals(List.of("success:u", "error:32001:" + nul, "success:v",
                "error:32102:" + msg(R.string.pay_err_open_act), "error:32101:" + nul), events);
    }

    @Test
    public void wechatReplyReachesTheWaitingChannel() {
        // The channel is built directly and its callback is the recorder itself, so outcomes reach
        // events without passing through PaymentCenter.
        WeixinChannel channel = new WeixinChannel(app, AppExecutors.INSTANCE);
        int[] codes = {0, -2, -1};
        // Codes map as 0 to success, -2 to cancel and -1 to error; the error code is "30204-" plus
        // errCode, so -1 gives "30204--1" with errStr e as message.
        String[] expected = {"success:", "cancel", "error:30204--1:e"};
        for (int i = 0; i < codes.length; i++) {
            // Set again before each reply so every round starts with the recorder waiting.
            channel.callback = recorder;
            WXPayCallbackActivity screen = Robolectric.buildActivity(WXPayCallbackActivity.class,
                    new Intent(app, WXPayCallbackActivity.class)).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            resp.errStr = "e";
            screen.onResp(resp);
            assertEquals(expected[i], events.remove(0));
            assertTrue(screen.isFinishing());
        }
        WXPayCallbackActivity screen = Robolectric.buildActivity(WXPayCallbackActivity.class,
                new Intent(app, WXPayCallbackActivity.class)).setup().get();
        channel.callback = recorder;
        // A reply that is not a PayResp is ignored: nothing is recorded and the screen stays open.
        screen.onResp(new SendAuth.Resp());
        assertTrue(events.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void resumeWithWechatStillPayingFails() throws Exception {
        String chooser = "{\"order\":\"{}\",\"payMethods\":[{\"type\":\"weixin\",\"name\":\"W\"}]}";
        ActivityController<OrderPayingActivity> c = open(chooser);
        // Marks a WeChat payment as still running when the screen comes back to the front.
        OrderPayingActivity.weixinPaying = true;
        c.pause().resume();
        // idleFor moves the looper clock 600 ms forward and runs posted work that is due, so the
        // delayed check after resume fires and fails the payment with 30205.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Collections.singletonList("error:30205:" + msg(R.string.pay_err_wx_paused)), events);
        assertTrue(c.get().isFinishing());

        events.clear();
        c = open(chooser);
        OrderPayingActivity.weixinPaying = true;
        // Pausing again before that work is due stops it: no outcome is recorded and the screen
        // stays open.
        c.pause().resume().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(events.isEmpty());
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void destroyReleasesTheChannel() throws Exception {
        ActivityController<OrderPayingActivity> c = open(third("gcsbb", "{}"));
        c.destroy();
        c = open(third("weixin", "{\"appid\":\"a\"}"));
        // While a weixin screen is alive, WeixinChannel's shared response holder keeps a callback;
        // destroying the screen clears it.
        assertTrue(WeixinChannel.WxResponseHolder.getInstance().callback != null);
        c.destroy();
        assertNull(WeixinChannel.WxResponseHolder.getInstance().callback);
        // Two outcomes were recorded across the two screens.
        assertEquals(2, events.size());
    }
}
