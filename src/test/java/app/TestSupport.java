package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Shared test setup: lets the main looper and the app's background threads run until a condition holds. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until {@code done} holds or about five seconds have passed; returns whether it holds. */
    public static boolean settle(BooleanSupplier done) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }
}
