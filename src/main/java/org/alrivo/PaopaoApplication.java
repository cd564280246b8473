/*
 * Wires the app's services once per process in onCreate: runtime identity, the HTTP stack, trace
 * parameters, activity tracking, the ipinyin link scheme with its page and pay handlers, and the
 * chat helper.
 */
package org.alrivo;

import android.app.Application;
import android.content.Context;

import app.bridge.util.SobotHelper;
import app.browser.handler.SchemeRegistrar;
import app.executor.AppRuntime;
import app.jsbridge.handler.PageHandler;
import app.jsbridge.handler.PayHandler;
import app.lifecycle.ActivityTracker;
import app.network.http.HttpConfig;
import app.network.http.HttpManager;
import app.trace.core.CommonParams;
import app.trace.event.TraceHolder;
import network.request.RequestExecutor;

public class PaopaoApplication extends Application {

    /**
     * Signs the HTTP tokens (HS256, so at least 32 bytes).
     */
    public static String appSecret = "YOUR_APP_SECRET_AT_LEAST_32_BYTES";

    @Override
    public void onCreate() {
        super.onCreate();
        AppRuntime.init(this, "YOUR_CALLER", "YOUR_HIRER", "YOUR_CHANNEL");
        HttpManager.init(new RequestExecutor(), new HttpConfig.Builder().build());
        TraceHolder.Companion.register(new CommonParams());
        // Set up in Application.onCreate, before any activity starts, so RouteBase can ask
        // ActivityTracker for the current activity.
        ActivityTracker.init(this);
        SchemeRegistrar.INSTANCE.register("ipinyin").registerHandler(new AppPageHandler()).registerHandler(new PayHandler());
        SobotHelper.initChat(this);
    }

    /**
     * The page handler of the JS bridge, which starts other apps through this Application.
     */
    public class AppPageHandler extends PageHandler {
        /**
         * An inner, non-static class so getOuter can return the enclosing Application, which lives
         * as long as the process.
         */
        public Context getOuter() {
            return PaopaoApplication.this;
        }
    }
}
