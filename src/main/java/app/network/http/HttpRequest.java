/*
 * Mutable description of one HTTP call: url with an optional path segment, body, content type,
 * headers, repeated parameters and files, plus per-request timeouts, cache settings and a sync
 * flag. Headers and params are TreeMaps, so they iterate sorted by key, while files keep insertion
 * order. toString joins the url and params into a key string.
 */
package app.network.http;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Http 请求
 */
public class HttpRequest {
    /**
     * Defaults: 5000 ms connect and 10000 ms read timeouts, no cache mode, run asynchronously.
     */
    public String contentType;

    // 请求url
    public String url;
    // 请求体
    public String body;
    /** Header信息 */
    public TreeMap<String, String> headers;
    /** 参数信息 */
    public TreeMap<String, List<String>> params;
    /** 文件 */
    public LinkedHashMap<String, List<File>> files;

    // 连接超时值
    public long connectTimeout = 5000L;
    // 读取超时值
    public long readTimeout = 10000L;

    // 用于执行请求
    public HttpExtension extension;

    // 缓存模式
    public int cacheMode = 0;

    // 缓存时长（秒）
    public int cacheMaxAge = 0;
    // 是否同步执行
    public boolean sync = false;

    /**
     * 构造
     * @param url 地址
     */
    public HttpRequest(String url,String path) {
        // A null url is rejected. A null or empty path leaves url unchanged; otherwise a slash
        // joins them, so ("base", "user") gives "base/user".
        if (url == null) {
            throw new IllegalArgumentException("url should not be null");
        }
        headers = new TreeMap<>();
        params = new TreeMap<>();
        files = new LinkedHashMap<>();
        this.url = url;

        // 添加路径
        if (!TextUtils.isEmpty(path)) {
            this.url += "/" + path;
        }
    }

    /**
     * 添加参数
     * @param name 参数名
     * @param value 参数值
     */
    public HttpRequest addParam(String name, String value) {
        // Null names or values are skipped, and a repeated name appends: addParam("a","1") then
        // addParam("a","2") stores a=[1, 2].
        if (name != null && value != null) {
            List<String> values = this.params.get(name);
            if (values == null) {
                values = new ArrayList<>();
            }
            values.add(value);
            this.params.put(name, values);
        }
        return this;
    }

    /**
     * 获取Key字符串
     * @return String
     */
    @Override
    public String toString() {
        // Example: url "base" with params a=[1, 2] and b=[3] gives "base&a=[1, 2]&b=[3]". Every
        // pair is prefixed with &, and values print in List.toString form.
        StringBuilder sb = new StringBuilder();
        sb.append(url);

        if (this.params != null) {
            for (String key : this.params.keySet()) {
                sb.append("&");
                sb.append(key);
                sb.append("=");
                sb.append(this.params.get(key));
            }
        }

        return sb.toString();
    }
}
