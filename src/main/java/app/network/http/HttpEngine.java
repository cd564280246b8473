package app.network.http;

/**
 * 请求执行引擎
 */
public interface HttpEngine {
}
