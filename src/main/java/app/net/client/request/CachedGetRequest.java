package app.net.client.request;

import app.network.http.HttpRequest;
import app.network.http.NetworkChecker;

import app.net.client.body.NullBodyRequest;

import lib.http.util.HttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a GET request whose URL carries options.params and whose Cache-Control depends on
 * options.cacheMode. Mode 2 reads and updates static NetworkChecker state to choose between a
 * normal request and a cache-only one.
 */
public class CachedGetRequest<T> extends NullBodyRequest<T, CachedGetRequest<T>> {
    public CachedGetRequest(HttpRequest opts) {
        super(opts);
    }

    @Override
    public Request buildRequest(RequestBody body) {
        // Rewrites the url field with the query parameters appended before it is used below.
        url = HttpUtils.Companion.appendParams(url, options.params);
        Request.Builder builder = new Request.Builder();

        CacheControl.Builder cache = new CacheControl.Builder();
        // cacheMode picks the cache policy; any value other than 1 or 2 sends no cache
        // directives.
        switch (options.cacheMode) {
            // Mode 1 accepts a cached response no older than cacheMaxAge seconds.
            case 1:
                NetworkChecker.detectNetworkType();
                cache.maxAge(options.cacheMaxAge, TimeUnit.SECONDS);
                break;
            case 2:
                NetworkChecker.detectNetworkType();
                if (!NetworkChecker.initialized) {
                    NetworkChecker.detectNetworkType();
                } else {
                    // 离线时累计次数，超过2次后重新检测网络
                    int checkCount = NetworkChecker.failCount;
                    // Offline calls raise failCount by one each time; once it passes 2, the next
                    // call re-detects instead. From 0 offline this gives 1, 2, 3, and the fourth
                    // call re-detects.
                    if (checkCount > 2) {
                        NetworkChecker.detectNetworkType();
                    } else if (!NetworkChecker.connected) {
                        NetworkChecker.failCount = checkCount + 1;
                    }
                }
                // Connectivity decides the policy: online uses the cacheMaxAge limit, offline
                // falls back to the cache.
                if (NetworkChecker.connected) {
                    cache.maxAge(options.cacheMaxAge, TimeUnit.SECONDS);
                } else {
                    // OkHttp answers an onlyIfCached request from the cache alone, with any
                    // staleness, and gives a 504 when nothing is cached.
                    cache.onlyIfCached().maxStale(Integer.MAX_VALUE, TimeUnit.SECONDS);
                }
            default:
                break;
        }
        builder.cacheControl(cache.build());

        HttpUtils.Companion.addHeaders(builder, options.headers);
        return builder
                .get()
                .url(url)
                .tag(tag)
                .build();
    }
}
