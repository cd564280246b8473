/*
 * main runs the single test through JUnitCore. The test launches the launcher activity, then reads
 * commands until input ends. Script calls go to FunctionFactory.callFunction with a fresh callback
 * id, and tap and back act on the latest dialog or the top activity. After each command, settle
 * starts requested in-package activities, delivers results of finished ones and prints new
 * screens, dialogs and toasts. The live list and the starters and requests maps model the back
 * stack.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fun.FunctionFactory;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (not a test): runs the app under Robolectric as Android would and plays the engine's script side.
 * Each line of standard input is a script call "Module command p1|p2|...", "tap <text>" or "back".
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {

    /**
     * Exit code is 0 only when the test passed, so a script can check it; failures print their
     * stack traces to stderr first.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Live activities, the launcher first; each with the activity that started it and its request code. */
    private final List<ActivityController<? extends Activity>> live = new ArrayList<>();
    /**
     * Only activities started while another one was on top get an entry; the launcher has none.
     */
    private final Map<Activity, Activity> starters = new HashMap<>();
    /**
     * Holds only requests with a non-negative code, so a target of a plain startActivity delivers
     * no result when it finishes.
     */
    private final Map<Activity, IntentForResult> requests = new HashMap<>();
    /**
     * Remembered so that each dialog is printed once, not after every command.
     */
    private Dialog lastDialog;
    /**
     * Count of toasts already reported; a change in ShadowToast's count means a new toast to
     * print.
     */
    private int lastToasts;
    private int nextCallbackId;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Echoes every engine-side function the app calls, with its arguments.
        FunctionFactory.listener = (name, args) -> System.out.println("  " + name + " => " + args);
        // The launcher intent names the activity Android would open first; null means it was not
        // started for a result.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("tap ")) {
                tap(line.substring(4).trim());
            } else if (line.equals("back")) {
                back();
            } else {
                // Limit 3 keeps spaces inside the parameters: "Pay order a|b c" gives module Pay,
                // command order and params "a|b c".
                String[] call = line.split(" ", 3);
                String params = call.length > 2 ? call[2] : "";
                // A line of a single word is not sent and prints "return: null".
                String ret = call.length < 2 ? null
                        : FunctionFactory.callFunction(call[0], call[1], params, "cb" + (++nextCallbackId));
                System.out.println("  return: " + ret);
            }
            settle();
        }
    }

    private void launch(Intent intent, IntentForResult request) throws Exception {
        // setup() takes the activity through create, start, resume and visible, as Android would.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        if (!live.isEmpty()) {
            // Only the launcher starts with the list empty; every later activity records the
            // current top as its starter.
            starters.put(controller.get(), top());
        }
        // A negative code comes from plain startActivity, which expects no result.
        if (request != null && request.requestCode >= 0) {
            requests.put(controller.get(), request);
        }
        live.add(controller);
        System.out.println("  screen " + intent.getComponent().getShortClassName() + ": " + texts(window(controller.get())));
    }

    /** Lets the main looper and background work run until nothing new happens (bounded), then reports. */
    private void settle() throws Exception {
        // Starts at -1 so that the first pass never counts as quiet.
        int calls = -1;
        // Stops after 15 passes in a row with no new FunctionFactory calls, or after 150 passes
        // (about 3 seconds of sleep); the sleep gives background threads time to post their work.
        for (int i = 0, quiet = 0; i < 150 && quiet < 15; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            quiet = FunctionFactory.calls.size() == calls ? quiet + 1 : 0;
            calls = FunctionFactory.calls.size();
            Thread.sleep(20);
        }
        // Cleared so that the next settle counts only calls made after this point.
        FunctionFactory.calls.clear();
        List<IntentForResult> started = new ArrayList<>();
        // Entries come back newest first, so adding each at index 0 puts them back in start order.
        for (IntentForResult r; (r = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
            started.add(0, r);
        }
        for (IntentForResult r : started) {
            Intent intent = r.intent;
            System.out.println("  started " + intent.getComponent() + " action=" + intent.getAction()
                    + " data=" + intent.getData() + " extras=" + extras(intent.getExtras())
                    + (r.requestCode >= 0 ? " for result " + r.requestCode : ""));
            // Only activities of this package are built and stacked; implicit intents and other
            // apps' screens are just printed.
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(top().getPackageName())) {
                launch(intent, r);
            }
        }
        // Iterates over a copy because the loop removes from live.
        for (ActivityController<? extends Activity> c : new ArrayList<>(live)) {
            Activity a = c.get();
            // The last remaining activity is kept even when finishing, so top() still has one.
            if (a.isFinishing() && live.size() > 1) {
                live.remove(c);
                IntentForResult request = requests.remove(a);
                if (request != null) {
                    Intent data = shadowOf(a).getResultIntent();
                    System.out.println("  result " + shadowOf(a).getResultCode() + " " + extras(data == null ? null : data.getExtras()));
                    // Hands the result to the starter with the code it was started with, as
                    // Android does on return.
                    shadowOf(starters.get(a)).callOnActivityResult(request.requestCode, shadowOf(a).getResultCode(), data);
                }
                // Only one finishing activity is handled per pass. The nested settle picks up the
                // next one and does the reporting, so this call returns.
                c.pause().stop().destroy();
                settle();
                return;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Printed only when a different dialog is showing than after the last command.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        lastDialog = dialog;
        if (ShadowToast.shownToastCount() != lastToasts) {
            lastToasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The user's finger: clicks the button or list row showing that text on the dialog or screen shown last. */
    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes the tap; otherwise the top activity's window is searched.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : window(top());
        View view = find(root, text);
        if (view == null) {
            System.out.println("  nothing shows \"" + text + "\"");
            return;
        }
        // Text inside a list row clicks the row through its AdapterView, which item click
        // listeners expect, not the view itself.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Otherwise climbs to the nearest clickable ancestor; if none is clickable, the topmost
        // view reached gets performClick.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The Back key: the dialog shown last handles it if it is showing, else the top screen gets a press and a release. */
    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
            return;
        }
        // Activity acts on the back key when it is released after a tracked press, so both events
        // are sent.
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private Activity top() {
        // The last entry of live, which settle never empties.
        return live.get(live.size() - 1).get();
    }

    private static View window(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View find(View view, String text) {
        // Matches the whole trimmed text exactly, and only among shown views; the first match in
        // depth-first order wins.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts of a view tree, joined by " | ". */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            // Empty texts are skipped, and the separator goes only between entries.
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static String extras(Bundle bundle) {
        if (bundle == null) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Array values print their elements instead of an array identity; other values use
            // their toString.
            sb.append(sb.length() > 1 ? ", " : "").append(key).append('=')
                    .append(value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
        }
        return sb.append('}').toString();
    }
}
