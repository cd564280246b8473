package app.network.http;

import app.util.log.LogUtils;

/**
 * Http 日志
 */
public class HttpLog {
    /** 默认关闭日志 */
    public static boolean enabled = false;

    /**
     * 打印日志
     * @param text 日志文案
     * @param args 参数：如Throwable
     */
    public static void log(String text, Object... args) {
        // Logging is off until HttpManager.init copies the configured flag in.
        if (!enabled) return;
        LogUtils.warn("NET_HTTP", text, args);
    }
}
