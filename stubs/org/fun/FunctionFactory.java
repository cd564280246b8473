// Stand-in for the engine's script side (org.fun.FunctionFactory): script->module calls and a record of Java->engine calls.
package org.fun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.bridge.BridgeModule;

public class FunctionFactory {

    public interface Listener {
        void onCallNative(String name, String args);
    }

    /** Each callNative as {name, args}, in call order. */
    public static final List<String[]> calls = new ArrayList<>();
    public static Listener listener;

    private static final Map<String, BridgeModule> modules = new HashMap<>();

    public static void registerFunction(String name, BridgeModule module) {
        modules.put(name, module);
    }

    /** Java -> engine. */
    public static void callNative(String name, String args) {
        calls.add(new String[]{name, args});
        if (listener != null) {
            listener.onCallNative(name, args);
        }
    }

    /** Script -> module: params are split on "|"; null for an unknown module. */
    public static String callFunction(String module, String command, String params, final String callbackId) {
        final BridgeModule m = modules.get(module);
        if (m == null) {
            return null;
        }
        List<String> list = params.isEmpty() ? new ArrayList<String>()
                : new ArrayList<>(Arrays.asList(params.split("\\|", -1)));
        return m.handleCall(command, list, callbackId, new BridgeModule.Callback() {
            @Override
            public void onResult(String... results) {
                String[] args = new String[results.length + 1];
                args[0] = callbackId;
                System.arraycopy(results, 0, args, 1, results.length);
                m.hostActivity.callJSFunctionOnGLThread(args);
            }
        });
    }
}
