package app.network.http;

import java.io.File;
import java.util.Map;

/**
 * 配置参数设置
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class HttpConfig {
    // 是否开启日志
    public boolean logEnabled;

    // network
    public int connectTimeout;
    public int readTimeout;
    public int writeTimeout;
    // global headers
    public Map<String, String> headers;

    // cache config
    public int cacheSizeMb;
    public File cacheDir;

    /**
     * 构造
     * @param builder 根据builder构造
     */
    public HttpConfig(Builder builder) {
        // A null builder leaves all fields at Java defaults: zero timeouts, no headers, no cache,
        // logging off.
        if (builder == null) return;
        this.connectTimeout = builder.connectTimeout;
        this.writeTimeout = builder.writeTimeout;
        this.readTimeout = builder.readTimeout;
        this.headers = builder.headers;
        this.cacheDir = builder.cacheDir;
        this.cacheSizeMb = builder.cacheSizeMb;
        this.logEnabled = builder.logEnabled;

    }

    /**
     * HttpConfig 的 builder 构造类
     */
    public static final class Builder {
        // log
        public boolean logEnabled = true;

        // network
        public int connectTimeout = 10 * 1000;
        /**
         * All three timeouts default to 10000 ms, read as milliseconds by HttpManager.
         */
        public int readTimeout = 10 * 1000;
        public int writeTimeout = 10 * 1000;

        // request header
        public Map<String, String> headers;

        // cache config
        public int cacheSizeMb;
        public File cacheDir;

        /**
         * 设置超时时间
         * @param connectTimeout 连接超时时间
         * @param readTimeout 读取超时时间
         * @param writeTimeout 写入超时时间
         */
        public Builder timeouts(int connectTimeout, int readTimeout, int writeTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.writeTimeout = writeTimeout;
            return this;
        }

        /**
         * 设置缓存路径与缓存大小
         * @param cacheDir 缓存路径
         * @param cacheSizeMb 缓存大小
         */
        public Builder cache(File cacheDir, int cacheSizeMb) {
            // Size is in megabytes and is multiplied into bytes during init.
            this.cacheDir = cacheDir;
            this.cacheSizeMb = cacheSizeMb;
            return this;
        }

        /**
         * 构建对象
         * @return HttpConfig
         */
        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}
