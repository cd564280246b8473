package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockWebServer;

import org.cocos2dx.javascript.CocosActivity;
import org.fun.FunctionFactory;
import org.robolectric.Robolectric;

/** Shared test setup: lets the main looper and the app's background threads run until a condition holds. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until {@code done} holds or about five seconds have passed; returns whether it holds. */
    public static boolean settle(BooleanSupplier done) {
        // 250 rounds with a 20 ms sleep each is about five seconds, plus the time spent idling.
        for (int i = 0; i < 250; i++) {
            // Idle before each check so work that background threads posted to the main looper has
            // run.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restore the interrupt flag for the caller and give up with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the final sleep.
        return done.getAsBoolean();
    }

    /** The callbackId that {@link #call} passes; callback answers arrive as callNative(CB, "a|b|"). */
    public static final String CB = "cb";

    /** Clears FunctionFactory's callNative record, then starts CocosActivity (the launcher) as Android does. */
    public static CocosActivity startCocos() {
        // Start from an empty record so answers() sees only this test's callbacks.
        FunctionFactory.calls.clear();
        return Robolectric.buildActivity(CocosActivity.class).setup().get();
    }

    /** A copy of {@code client} that sends every request to {@code server} over plain http, keeping its path and query. */
    public static OkHttpClient toServer(OkHttpClient client, MockWebServer server) {
        // Only scheme, host and port are rewritten; path and query stay as the client built them.
        return client.newBuilder().addInterceptor(c -> c.proceed(c.request().newBuilder()
                .url(c.request().url().newBuilder().scheme("http").host(server.getHostName()).port(server.getPort()).build())
                .build())).build();
    }

    /** A script call of a registered module: params joined by "|"; returns the command's return value. */
    public static String call(String module, String command, String params) {
        return FunctionFactory.callFunction(module, command, params, CB);
    }

    /** Idles the main looper, then returns the args of each callback answer so far, in order, e.g. "a|b|". */
    public static List<String> answers() {
        // Callbacks posted to the main looper are recorded only after it idles.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (String[] c : FunctionFactory.calls) {
            // Keep only answers for CB; c[1] holds the "|"-joined args.
            if (CB.equals(c[0])) {
                out.add(c[1]);
            }
        }
        return out;
    }
}
