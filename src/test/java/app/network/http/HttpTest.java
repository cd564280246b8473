/*
 * Exercises the app's HTTP layer under Robolectric against a local MockWebServer. Each test
 * enqueues canned responses and drives one entry point: the script bridge, the pay-method view
 * model, the trace uploader, HttpManager directly or the JSON codec. It then checks the recorded
 * request and the value handed to the callback or LiveData. setUp saves the engine's OkHttpClient
 * and the default ApiServerConfig, and tearDown restores them, because some tests replace these
 * shared statics to redirect traffic. Asynchronous results are awaited by polling with settle, and
 * take waits up to five seconds for what the server received.
 */
package app.network.http;

import static app.TestSupport.answers;
import static app.TestSupport.call;
import static app.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.seldatra.android.framework.repository.Resource;
import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.network.exception.NetworkException;
import com.seldatra.android.network.exception.ParseException;
import com.seldatra.android.pay.repository.remote.PayMethodListResult;
import com.seldatra.android.pay.ui.vo.PayMethodVO;
import com.seldatra.android.tracer.trace.api.TraceResult;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import json.convert.JsonDecoder;
import json.convert.JsonEncoder;
import network.request.RequestExecutor;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.alrivo.PaopaoApplication;
import org.cocos2dx.javascript.CocosActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.TestSupport;
import app.bridge.NetworkBridge;
import app.common.core.http.callback.FileCallback;
import app.trace.upload.TraceUploader;
import app.trace.upload.UploadRequest;
import app.trace.upload.UploadResponseHandler;
import pay.method.config.ApiServerConfig;
import pay.method.config.ServerConfigs;
import pay.method.viewmodel.PayMethodViewModel;

/** HTTP stack: signed script requests, the pay-method list, trace uploads, downloads, host names, decoding and error texts. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * Sent by every script call. The GET test expects it as the query parameters id=7 and name="a
     * b". The POST test expects a JSON body in which id is the string "7", so the value must
     * arrive quoted.
     */
    private static final String PARAMS = "{\"id\":7,\"name\":\"a b\"}";
    /**
     * The exact Content-Type expected on script POSTs and trace uploads alike.
     */
    private static final String JSON = "application/json;charset=utf-8";
    /** A self-signed certificate (DER, base64) whose only name is api.test. */
    private static final String API_TEST_CERT = "MIIBkjCCATigAwIBAgIUWMbcdFoEKs+hASRV2t31omEiniEwCgYIKoZIzj0EAwIwEzERMA8GA1UEAwwIYXBpLnRlc3QwIBcNMjYxMjEzMDIxOTI5WhgPMjEyNjExMTkwMjE5MjlaMBMxETAPBgNVBAMMCGFwaS50ZXN0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAE5v7feSpi7gKYjZjI+Z5auAMpuvBgggq4AFnGsYaajkzXce+nI+AwnrfX4qTqWobiaFnD/ehQmiXkXaHa0WobraNoMGYwHQYDVR0OBBYEFESuQ0vbdvFkSqzoegM3Y4c/M6guMB8GA1UdIwQYMBaAFESuQ0vbdvFkSqzoegM3Y4c/M6guMA8GA1UdEwEB/wQFMAMBAf8wEwYDVR0RBAwwCoIIYXBpLnRlc3QwCgYIKoZIzj0EAwIDSAAwRQIgf6bem3im2mwQMNupq5FS2nGGM1wnZD3Tk14wM30/5XwCIQCEcGhv3RtA9b4RDFed+O/ITyAmxnVK4+HMvyzozmLwIg==";

    private final MockWebServer server = new MockWebServer();
    private OkHttpClient client;
    private ApiServerConfig apiConfig;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port, which base() reads back.
        server.start(InetAddress.getLoopbackAddress(), 0);
        // Saved so tearDown can undo tests that swap the shared client or the default pay API
        // config.
        client = engine().okHttpClient;
        apiConfig = ServerConfigs.defaultConfig;
    }

    @After
    public void tearDown() throws IOException {
        // Restored before shutdown so later tests in the same JVM do not keep a client routed to a
        // dead server.
        engine().okHttpClient = client;
        ServerConfigs.defaultConfig = apiConfig;
        server.shutdown();
    }

    private static RequestExecutor engine() {
        // The okHttpClient field lives on RequestExecutor, so the tests need HttpManager.engine to
        // be one.
        return (RequestExecutor) HttpManager.engine;
    }

    private String base() {
        // Has no trailing slash; callers append their own path, with or without a leading slash.
        return "http://" + server.getHostName() + ":" + server.getPort();
    }

    /** The base of a server that is already shut down. */
    private static String downBase() throws IOException {
        // The port is bound and then released, so a request to it fails at connect time; this
        // drives the plain I/O failure path.
        MockWebServer down = new MockWebServer();
        down.start(InetAddress.getLoopbackAddress(), 0);
        String base = "http://" + down.getHostName() + ":" + down.getPort();
        down.shutdown();
        return base;
    }

    private RecordedRequest take() throws InterruptedException {
        // Returns null on timeout; the assertion names the cause instead of leaving a later null
        // dereference.
        RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", r);
        return r;
    }

    /** Runs a script httpRequest and returns its callback answer, e.g. "200|body|". */
    private static String script(String base, String method) {
        // Indexing from the earlier count picks out this call's answer even when earlier calls
        // left answers in the shared list.
        int before = answers().size();
        // Pipe-joined arguments: base URL, "1.1", "10", method, user token, path and JSON params;
        // the token comes back as the ut claim.
        call("Network", "httpRequest", base + "|1.1|10|" + method + "|tok|/user/info|" + PARAMS);
        assertTrue("no script callback", settle(() -> answers().size() > before));
        return answers().get(before);
    }

    /** Checks the HS256 signature with the secret and returns the claims. */
    private static Claims jwt(RecordedRequest r, String secret) {
        // The header must be "Bearer " plus the token, which is why substring(7) skips those seven
        // characters.
        String auth = r.getHeader("Authorization");
        assertTrue(auth, auth.startsWith("Bearer "));
        // parseClaimsJws throws unless the signature verifies with this secret, so any call here
        // is itself the signature check. The Gson deserializer means claims come back as Gson
        // values.
        return Jwts.parserBuilder()
                .deserializeJsonWith(bytes -> new Gson().fromJson(new String(bytes, StandardCharsets.UTF_8), Map.class))
                .setSigningKey(secret.getBytes(StandardCharsets.UTF_8))
                .build().parseClaimsJws(auth.substring(7)).getBody();
    }

    private static <T> T await(MutableLiveData<T> live) {
        // The LiveData stays null until the callback stores a result.
        assertTrue("no result", settle(() -> live.getValue() != null));
        return live.getValue();
    }

    @Test
    public void scriptGetIsSignedAndAnswersWithTheBody() throws Exception {
        // The bridge delivers script answers only once the script activity has been started.
        TestSupport.startCocos();
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));

        // The answer is status, body and an empty trailing field, each followed by a pipe.
        assertEquals("200|{\"ok\":1}|", script(base(), "get"));
        RecordedRequest r = take();
        assertEquals("GET", r.getMethod());
        HttpUrl url = r.getRequestUrl();
        assertEquals("/user/info", url.encodedPath());
        assertEquals("7", url.queryParameter("id"));
        assertEquals("a b", url.queryParameter("name"));
        // A local base is expected to be signed with the application's appSecret, unlike the dev
        // host below.
        Claims claims = jwt(r, PaopaoApplication.appSecret);
        // v and ut have fixed expected values; the other claims vary per run, so only their
        // presence is checked.
        assertEquals("a@1", claims.get("v"));
        assertEquals("tok", claims.get("ut"));
        for (String c : new String[]{"iss", "did", "jti", "iat"}) {
            assertNotNull(c, claims.get(c));
        }
        // Script requests must carry these metadata headers; the trace upload test checks that
        // they are absent there.
        for (String h : new String[]{"Grpc-Metadata-Igo-Caller", "Grpc-Metadata-Igo-Prd-Ver",
                "Grpc-Metadata-Igo-Channel", "user-agent"}) {
            assertNotNull(h, r.getHeader(h));
        }
    }

    @Test
    public void scriptPostSendsTheParamsAsJson() throws Exception {
        TestSupport.startCocos();
        server.enqueue(new MockResponse().setBody("done"));

        assertEquals("200|done|", script(base(), "post"));
        RecordedRequest r = take();
        assertEquals("POST", r.getMethod());
        assertEquals("/user/info", r.getPath());
        assertEquals(JSON, r.getHeader("Content-Type"));
        // Reading the body back as a map and checking its size proves exactly the two params were
        // sent.
        Map<?, ?> body = new Gson().fromJson(r.getBody().readUtf8(), Map.class);
        assertEquals("7", body.get("id"));
        assertEquals("a b", body.get("name"));
        assertEquals(2, body.size());
        // Only the signature is verified here; the claims are covered by the GET test.
        jwt(r, PaopaoApplication.appSecret);
    }

    @Test
    public void scriptAnswers401ForUnauthorizedAndMinusOneForOtherFailures() throws Exception {
        TestSupport.startCocos();
        // Responses are consumed in order: the GET gets 401 and the POST gets 500.
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setResponseCode(500));
        // A 401 is passed through with an empty body, while the 500 collapses to -1.
        assertEquals("401||", script(base(), "get"));
        assertEquals("-1||", script(base(), "post"));

        // A refused connection also answers -1, and it takes nothing from the queue.
        assertEquals("-1||", script(downBase(), "get"));
    }

    @Test
    public void devServerIsSignedWithTheDevSecret() throws Exception {
        CocosActivity cocos = TestSupport.startCocos();
        // The custom DNS resolves every host name, dev-api.test included, to loopback, so the dev
        // host reaches the mock server on its port without a real lookup.
        engine().okHttpClient = client.newBuilder()
                .dns(host -> Collections.singletonList(InetAddress.getLoopbackAddress())).build();
        server.enqueue(new MockResponse().setBody("{}"));

        // Only the host name differs from the GET test; it is what must switch signing to the dev
        // secret.
        assertEquals("200|{}|", script("http://dev-api.test:" + server.getPort(), "get"));
        // NetworkBridge.isProductionEnv is static and was just cleared by the dev URL.
        jwt(take(), new NetworkBridge(cocos).requestConfig.getSecret());
    }

    @Test
    public void payMethodListIsFetchedAndMapped() throws Exception {
        String base = base();
        // Points the pay API at the mock server; tearDown restores the saved default.
        ServerConfigs.defaultConfig = new ApiServerConfig() {
            @Override
            public String baseUrl() {
                return base;
            }
        };
        // The first refresh gets this two-item list, and the second refresh gets the 500 enqueued
        // next.
        server.enqueue(new MockResponse().setBody("{\"payway_list\":[{\"payWay_type\":\"alipay\",\"payWay_name\":\"支付宝\"},"
                + "{\"payWay_type\":\"weixin\",\"payWay_name\":\"微信\"}]}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        PayMethodViewModel model = new PayMethodViewModel(RuntimeEnvironment.getApplication());
        List<Resource<List<PayMethodVO>>> seen = new ArrayList<>();
        // observeForever keeps the LiveData active without a lifecycle owner. Every emitted
        // Resource is recorded, including intermediate ones, so the checks read the last entry.
        model.methodsLiveData.observeForever(seen::add);

        // Setting the trigger starts a load.
        model.refreshTrigger.setValue(true);
        assertTrue(settle(() -> !seen.isEmpty() && seen.get(seen.size() - 1).status == Resource.Status.SUCCESS));
        RecordedRequest r = take();
        assertEquals("GET", r.getMethod());
        assertEquals("/api.php", r.getRequestUrl().encodedPath());
        assertEquals(Collections.singletonList("biz.getPayWayList"), r.getRequestUrl().queryParameterValues("method"));
        // Unlike script requests, the pay list call is sent without a JWT.
        assertNull(r.getHeader("Authorization"));
        List<PayMethodVO> list = seen.get(seen.size() - 1).data;
        assertEquals(2, list.size());
        assertEquals("alipay", list.get(0).type);
        assertEquals("支付宝", list.get(0).name);
        assertEquals("weixin", list.get(1).type);
        assertEquals("微信", list.get(1).name);

        // Cleared so the next wait cannot be satisfied by the earlier SUCCESS.
        seen.clear();
        model.refreshTrigger.setValue(true);
        assertTrue(settle(() -> !seen.isEmpty() && seen.get(seen.size() - 1).status == Resource.Status.FAILED));
        // MockWebServer's reason phrase for a 500 is "Server Error", so the failure message is
        // taken from the HTTP status line.
        assertEquals("Server Error", seen.get(seen.size() - 1).message);
    }

    @Test
    public void traceUploadPostsTheSignedBatchWithoutJwt() throws Exception {
        TestSupport.startCocos();
        // The client from TestSupport.toServer makes the upload reach this server; tearDown puts
        // the original back.
        engine().okHttpClient = TestSupport.toServer(client, server);
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));

        // Records one trace event, passed as a pipe-joined number and JSON payload.
        call("System", "sendAppTrace", "1|{\"event\":\"e1\"}");
        // The upload after the event may read the table before the row is stored; start it again until one is sent.
        settle(() -> {
            TraceUploader.Companion.uploadPending();
            return server.getRequestCount() > 0;
        });
        RecordedRequest r = take();
        assertEquals("POST", r.getMethod());
        assertEquals("/v2/event", r.getPath());
        assertEquals(JSON, r.getHeader("Content-Type"));
        Map<?, ?> body = new Gson().fromJson(r.getBody().readUtf8(), Map.class);
        // Only the presence of the batch fields is checked; ts and sign vary per run.
        for (String k : new String[]{"logs", "ts", "sign"}) {
            assertTrue(k, body.containsKey(k));
        }
        // Trace uploads carry neither the JWT nor any of the metadata headers that script requests
        // add.
        assertNull(r.getHeader("Authorization"));
        for (String name : r.getHeaders().names()) {
            assertTrue(name, !name.startsWith("Grpc-Metadata-"));
        }
    }

    @Test
    public void paramNameFieldsGiveCodeAndMessage() {
        // Three responses for three uploads, taken in order: success with a header, an application
        // error, and an HTTP 500.
        server.enqueue(new MockResponse().setBody("{\"code\":0}").addHeader("X-Req", "r1"));
        server.enqueue(new MockResponse().setBody("{\"code\":7,\"msg\":\"x\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        List<ResponseResult<TraceResult>> got = new CopyOnWriteArrayList<>();
        // Each iteration waits for its own callback before starting the next, so got lines up with
        // the enqueued responses.
        for (int i = 1; i <= 3; i++) {
            UploadRequest req = new UploadRequest("1");
            TraceUploader uploader = new TraceUploader(req);
            uploader.setCallback((tag, ids, result) -> got.add(result));
            HttpRequest request = new HttpRequest(base(), "v2/event");
            request.body = "{}";
            request.contentType = JSON;
            HttpManager.executePost(request, new UploadResponseHandler(uploader, req));
            int n = i;
            // n is a copy because the lambda needs an effectively final value.
            assertTrue(settle(() -> got.size() == n));
        }
        // code 0 counts as success, and the response headers are carried on the result.
        assertEquals(0, got.get(0).code);
        assertTrue(got.get(0).isSuccess());
        assertEquals("r1", got.get(0).headers.get("X-Req"));
        // A non-zero code with msg is exposed as code and message.
        assertEquals(7, got.get(1).code);
        assertEquals("x", got.get(1).message);
        // An HTTP failure has no body code, so code is -1 while httpStatus keeps 500.
        assertEquals(-1, got.get(2).code);
        assertEquals(500, got.get(2).httpStatus);
    }

    @Test
    public void failuresCarryErrorObjects() throws Exception {
        server.enqueue(new MockResponse().setBody("not json"));
        // A custom reason phrase, which should surface as the error's msg and as the result
        // message.
        server.enqueue(new MockResponse().setStatus("HTTP/1.1 503 Busy"));

        ResponseResult<?> parse = await(list(base()));
        // Parsing failed on a 200, so the result code is -1 but httpStatus still reports 200.
        assertEquals(-1, parse.code);
        assertEquals(200, parse.httpStatus);
        ParseException pe = (ParseException) parse.error;
        assertEquals("parse.error", pe.code);
        // ParseException.toString gives the localized parse-failure string, while cause keeps the
        // non-empty underlying detail.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.seldatra.android.network.R.string.idadyy_err_parse_failed),
                pe.toString());
        assertTrue(pe.cause != null && !pe.cause.isEmpty());

        ResponseResult<?> status = await(list(base()));
        assertEquals(-1, status.code);
        assertEquals(503, status.httpStatus);
        NetworkException ne = (NetworkException) status.error;
        assertEquals("network.error", ne.code);
        assertEquals("Busy", ne.msg);
        assertEquals("Busy", status.message);

        ResponseResult<?> down = await(list(downBase()));
        assertEquals(-1, down.code);
        // No response arrived, so httpStatus stays 0 and the error is the IOException itself.
        assertEquals(0, down.httpStatus);
        assertTrue(String.valueOf(down.error), down.error instanceof IOException);
    }

    @Test
    public void downloadStartsOnceAndReportsProgressUpToTheTotal() throws Exception {
        // 5000 zero bytes; MockWebServer sends a Content-Length, so the total passed to onProgress
        // is known.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[5000])));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d.bin");
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpManager.execute(new HttpRequest(base(), "f.bin"), new FileCallback() {
            @Override public Type responseType() { return File.class; }
            @Override public String getFileName() { return file.getPath(); }
            @Override public void onStart() { seen.add("start"); }
            @Override public void onProgress(long done, long total) { seen.add(done + "/" + total); }
            @Override public void onSuccess(ResponseResult<File> result) { seen.add("complete " + result.data.length()); }
        });
        // Completion must report the full file length, and the last progress call must reach
        // 5000/5000.
        assertTrue(settle(() -> seen.contains("complete 5000") && seen.contains("5000/5000")));
        // onStart must fire exactly once even though progress is reported many times.
        assertEquals(1, Collections.frequency(seen, "start"));
    }

    @Test
    public void hostNameMustMatchTheServerCertificate() throws Exception {
        Certificate cert = CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(API_TEST_CERT)));
        // The verifier configured on the app's own client, not one built for the test.
        HostnameVerifier verifier = client.hostnameVerifier();
        for (String host : new String[]{"api.test", "other.test"}) {
            // The session of a connection to host, whose server presents the api.test certificate.
            SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SSLSession.class},
                    (p, m, a) -> m.getName().equals("getPeerHost") ? host : new Certificate[]{cert});
            // Verification must pass only for api.test, the one name in the certificate.
            assertEquals(host, host.equals("api.test"), verifier.verify(host, session));
        }
    }

    /** A bean as the JSON codec takes it: a primitive array, a generic collection and static fields. */
    public static class Bean {
        /**
         * The static fields must be skipped by the codec; the expected JSON below holds only ids
         * and tags.
         */
        static final long serialVersionUID = 1L;
        static final Bean DEFAULT = new Bean();
        public int[] ids;
        public Collection<String> tags;
    }

    @Test
    public void jsonCodecEncodesArraysAndBeansAndKeepsCollectionOrder() {
        Bean bean = new Bean();
        bean.ids = new int[]{1, 2};
        bean.tags = Arrays.asList("b", "a", "b");
        String json = JsonEncoder.encode(bean);
        // Fields appear in declaration order, and the duplicate "b" stays in place.
        assertEquals("{\"ids\":[1,2],\"tags\":[\"b\",\"a\",\"b\"]}", json);

        Bean back = (Bean) JsonDecoder.decodeString(json, Bean.class);
        // Copying into an ArrayList compares order and duplicates regardless of which Collection
        // type the decoder chose.
        assertEquals(Arrays.asList("b", "a", "b"), new ArrayList<>(back.tags));
        assertEquals("[1, 2]", Arrays.toString(back.ids));
    }

    /** Starts a list request as BaseResourceLoader does. */
    private static MutableLiveData<ResponseResult<?>> list(String base) {
        MutableLiveData<ResponseResult<?>> live = new MutableLiveData<>();
        // TypedCallback gets the result class to decode into and the LiveData it fills with the
        // ResponseResult.
        HttpManager.execute(new HttpRequest(base, "api.php"), new TypedCallback(PayMethodListResult.class, live));
        return live;
    }
}
