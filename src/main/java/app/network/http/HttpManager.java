/*
 * Static entry point that configures one OkHttp client on the given engine and then sends requests
 * through it. init must run first, and only its first call takes effect. It stores the engine,
 * which must be a RequestExecutor, and copies the config into it. It builds the client with
 * millisecond timeouts, an optional disk cache, SslHelper's SSL settings and the peer hostname
 * verifier, then sets HttpLog's switch. execute and executePost wrap a HttpRequest as a cached GET
 * or a POST, apply headers and hand it to the engine. Both do nothing while no engine is set.
 */
package app.network.http;

import java.util.concurrent.TimeUnit;

import network.request.PeerHostnameVerifier;
import network.request.RequestExecutor;
import app.net.client.request.CachedGetRequest;
import app.net.client.request.PostRequest;
import app.net.client.ssl.SslHelper;
import app.util.log.LogUtils;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * HttpManager 接口展示
 *
 * 提供：初始化、请求
 */
@SuppressWarnings("unused")
public class HttpManager {
    /** 请求接口 */
    public static HttpEngine engine;
    /** 初始化状态标志 */
    public static volatile boolean initialized;

    /**
     * 初始化
     */
    public static void init(HttpEngine instance, HttpConfig options) {
        if (initialized) {
            return;
        }
        // The flag is raised before any setup, so if setup throws, later init calls still return
        // early and the client stays unbuilt.
        initialized = true;
        HttpManager.engine = instance;

        /** 保存配置信息 */
        RequestExecutor impl = (RequestExecutor) instance;
        impl.options = options;
        // Timeouts come from HttpConfig, where the Builder defaults each to 10000, and are applied
        // in milliseconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(options.connectTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(options.writeTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(options.readTimeout, TimeUnit.MILLISECONDS);
        // cache config
        if (options.cacheDir != null) {
            // Megabytes to bytes in long, e.g. 10 gives 10485760.
            long maxCacheSize = options.cacheSizeMb * 1024L * 1024L;
            Cache sharedCache = new Cache(options.cacheDir, maxCacheSize);
            builder.cache(sharedCache);
        }

        // ssl config
        SslHelper.SslConfig ssl = SslHelper.buildSslConfig();
        // The socket factory and trust manager are passed as a pair from one SslConfig.
        builder.sslSocketFactory(ssl.socketFactory, ssl.trustManager);
        builder.hostnameVerifier(PeerHostnameVerifier.INSTANCE);
        impl.okHttpClient = builder.build();
        // The logging switch is set only after the client is built.
        HttpLog.enabled = options.logEnabled;
        if (HttpLog.enabled) {
            LogUtils.info("NET_HTTP", "OKhttpRequestImpl, inited");
        }

        //初始化结束
    }

    /**
     * 设置请求
     */
    public static <T> void executePost(HttpRequest request, ResponseCallback<T> callback) {
        if (engine != null) {
            RequestExecutor impl = (RequestExecutor) engine;
            // This builds a POST request, while execute builds a cached GET.
            PostRequest<T> base = new PostRequest<>(request);
            impl.applyHeaders(base, request);
            // request.sync is passed through to choose the engine's execution mode.
            impl.execute(request.sync, base, callback);
        }
    }

    /**
     * 执行请求
     * @param request 请求
     * @param callback 回调
     */
    public static <T> void execute(HttpRequest request, ResponseCallback<T> callback) {
        if (engine != null) {
            RequestExecutor impl = (RequestExecutor) engine;
            CachedGetRequest<T> base = new CachedGetRequest<>(request);
            impl.applyHeaders(base, request);
            impl.execute(request.sync, base, callback);
        }
    }
}
