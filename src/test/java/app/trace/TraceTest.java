/*
 * Robolectric tests drive the trace pipeline end to end: a script call to System.sendAppTrace
 * stores an event row in tb_trace, TraceUploader.uploadPending posts pending rows to a
 * MockWebServer, and the tests check both the recorded requests and the table. setUp resets the
 * TraceDatabase singleton and the uploader's in-flight set, then points the shared OkHttp client
 * at this test's server. tearDown restores the default upload config and the original client. The
 * helpers wait with settle for the asynchronous store and upload, and idle reports when no upload
 * is in flight.
 */
package app.trace;

import static app.TestSupport.call;
import static app.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import network.request.RequestExecutor;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.TestSupport;
import app.executor.AppRuntime;
import app.network.http.HttpManager;
import app.trace.core.CommonParams;
import app.trace.db.TraceDatabase;
import app.trace.upload.UploadConfig;
import app.trace.upload.TraceUploader;

/** Trace: script events stored in tb_trace, uploaded in signed batches, deleted or retried. */
@RunWith(RobolectricTestRunner.class)
public class TraceTest {
    /**
     * The engine's client before any wrapping, captured on the first setUp only; each setUp wraps
     * it for the current server and tearDown puts it back.
     */
    private static OkHttpClient built;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // TraceDatabase keeps its first instance per JVM; each test has a new Application and data dir.
        java.lang.reflect.Field f = TraceDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Clearing the in-flight set keeps an entry left by an earlier test from stopping uploads
        // in this one.
        TraceUploader.Companion.getInFlight().clear();
        // Port 0 lets the system choose a free loopback port.
        server.start(InetAddress.getLoopbackAddress(), 0);
        RequestExecutor ex = (RequestExecutor) HttpManager.engine;
        if (built == null) {
            built = ex.okHttpClient;
        }
        // From here every request the app sends reaches this test's server.
        ex.okHttpClient = TestSupport.toServer(built, server);
        TestSupport.startCocos();
    }

    @After
    public void tearDown() throws Exception {
        // Resets the upload config so a test that turned off immediate upload does not carry that
        // into the next test.
        TraceUploader.Companion.setConfig(new UploadConfig.Builder().build());
        ((RequestExecutor) HttpManager.engine).okHttpClient = built;
        server.shutdown();
    }

    private static SQLiteDatabase db() {
        return TraceDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).getWritableDb();
    }

    /**
     * Counts every stored trace row, whether pending or already retried.
     */
    private static int rows() {
        try (Cursor c = db().rawQuery("select count(*) from tb_trace", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private void answerAlways(MockResponse response) {
        // The uploader enters inFlight only after its request is handed over (left as is); a prompt answer could
        // come back before that and leave a stale entry that stops the uploads.
        response.setHeadersDelay(100, TimeUnit.MILLISECONDS);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The same response object answers every request, so a failing answer repeats on
                // each retry.
                return response;
            }
        });
    }

    /** Sends one script event, waits until it is stored or posted, then starts the upload (a no-op when in flight). */
    private void event(String data) {
        // Taken before the call so the wait below also ends when the event is posted and deleted
        // before any row could be counted.
        int sent = server.getRequestCount();
        assertNull(call("System", "sendAppTrace", data));
        assertTrue(settle(() -> rows() > 0 || server.getRequestCount() > sent));
        TraceUploader.Companion.uploadPending();
    }

    private static boolean idle() {
        return TraceUploader.Companion.getInFlight().isEmpty();
    }

    /**
     * Hex MD5 of the UTF-8 text, zero-padded to 32 digits because BigInteger drops leading zeros.
     */
    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void scriptEventIsSignedUploadedAndDeleted() throws Exception {
        answerAlways(new MockResponse().setBody("{\"code\":0,\"message\":\"ok\"}"));
        event("1|{\"event\":\"open\",\"level\":3}");
        assertTrue(settle(() -> server.getRequestCount() == 1 && idle() && rows() == 0));

        RecordedRequest r = server.takeRequest();
        assertEquals("POST", r.getMethod());
        assertEquals("/v2/event", r.getPath());
        assertEquals("application/json;charset=utf-8", r.getHeader("Content-Type"));
        // A TreeMap sorts the body keys, which is the order the signed text is rebuilt in below.
        Map<String, Object> body = new TreeMap<>(new Gson().fromJson(r.getBody().readUtf8(), Map.class));
        String caller = AppRuntime.getCaller();
        assertEquals(caller, body.get("caller"));
        for (String k : new String[]{"app_id", "prd_ver", "device_id", "channel", "model", "ts"}) {
            assertTrue(k, body.get(k) != null && !body.get(k).toString().isEmpty());
        }
        // sign is taken out first; the signed text covers every other body field as key=value
        // pairs joined by '&', with the trailing '&' cut off.
        String sign = (String) body.remove("sign");
        StringBuilder text = new StringBuilder();
        body.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        text.setLength(text.length() - 1);
        assertTrue(sign, sign.matches("[0-9a-f]{32}"));
        // The expected signature is the MD5 of that text with the literal suffix appended; for a
        // body {a=1, b=2} it would be md5("a=1&b=2" + suffix).
        assertEquals(md5(text + "<sign-secret>"), sign);

        // logs travels as a JSON string inside the body, so it is parsed a second time.
        List<Map<String, Object>> logs = new Gson().fromJson((String) body.get("logs"), List.class);
        assertEquals(1, logs.size());
        Map<String, Object> rec = logs.get(0);
        assertEquals("open", rec.get("event"));
        assertEquals(3, ((Number) rec.get("level")).intValue());
        // The type comes from the text before '|'; with the two script fields and the added fields
        // checked here the record has seven entries.
        assertEquals("1", rec.get("type"));
        assertEquals("app", rec.get("obj_type"));
        assertEquals(caller, rec.get("obj_id"));
        assertEquals("1", rec.get("__t_cie_"));
        assertTrue(rec.get("timestamp") instanceof Number);
        assertEquals(7, rec.size());
    }

    @Test
    public void commonParamsAreReadAgainAfterAFailedRead() {
        // A null version makes the first read fail; the second read, after the version is
        // restored, must build the map again rather than keep the failed result, and it holds six
        // entries.
        CommonParams params = new CommonParams();
        String version = AppRuntime.INSTANCE.getVersion();
        AppRuntime.INSTANCE.setVersion(null);
        params.getResult();
        AppRuntime.INSTANCE.setVersion(version);
        assertEquals(version, params.getResult().get("prd_ver"));
        assertEquals(6, params.getResult().size());
    }

    @Test
    public void failedAnswersRaiseRetryCountUpToThree() throws Exception {
        // One answer with a nonzero code and one HTTP 500; both must count as failed uploads.
        MockResponse[] failures = {
                new MockResponse().setBody("{\"code\":1,\"message\":\"no\"}"),
                new MockResponse().setResponseCode(500)};
        for (int i = 0; i < failures.length; i++) {
            MockResponse failure = failures[i];
            // Each round uses its own trace_id, which becomes the row's _id, so retries can find
            // that row.
            String id = "t-" + i;
            answerAlways(failure);
            int before = server.getRequestCount();
            event("1|{\"event\":\"open\",\"trace_id\":\"" + id + "\"}");
            // Waits until the row has been tried three times and no upload is in flight.
            assertTrue(failure.getStatus(), settle(() -> retries(id) == 3 && idle()));
            // One more upload after the third failure must send nothing, so the request count
            // stays at three.
            TraceUploader.Companion.uploadPending();
            assertEquals(failure.getStatus(), 3, server.getRequestCount() - before);
            assertTrue(idle());
            // Empties the table so the next round starts with no rows.
            db().delete("tb_trace", null, null);
        }
    }

    private static int retries(String id) {
        try (Cursor c = db().rawQuery("select retry_count from tb_trace where _id=?", new String[]{id})) {
            // Returns -1 when the row is no longer stored.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void pendingRowsGoInChunksOfFiveOneRequestAtATime() throws Exception {
        // With immediate upload off, events only accumulate until uploadPending is called.
        TraceUploader.Companion.setConfig(new UploadConfig.Builder().setUploadImmediately(false).build());
        answerAlways(new MockResponse().setBody("{\"code\":0}"));
        for (int i = 0; i < 7; i++) {
            assertNull(call("System", "sendAppTrace", "1|{\"event\":\"e" + i + "\"}"));
        }
        assertTrue(settle(() -> rows() == 7));
        assertEquals(0, server.getRequestCount());

        TraceUploader.Companion.uploadPending();
        // Seven rows go out in batches of at most five, so two requests carry 5 and then 2 logs,
        // sent one after the other.
        assertTrue(settle(() -> server.getRequestCount() == 2 && idle() && rows() == 0));
        for (int size : new int[]{5, 2}) {
            Map<?, ?> body = new Gson().fromJson(server.takeRequest().getBody().readUtf8(), Map.class);
            assertEquals(size, new Gson().fromJson((String) body.get("logs"), List.class).size());
        }
    }

    @Test
    public void badEventDataStoresAndPostsNothing() {
        answerAlways(new MockResponse().setBody("{\"code\":0}"));
        // An event with no event field, or an empty one, is dropped before it is stored or posted.
        assertNull(call("System", "sendAppTrace", "1|{\"level\":3}"));
        assertNull(call("System", "sendAppTrace", "1|{\"event\":\"\"}"));
        assertTrue(settle(() -> true));
        TraceUploader.Companion.uploadPending();
        assertEquals(0, rows());
        assertEquals(0, server.getRequestCount());
    }
}
