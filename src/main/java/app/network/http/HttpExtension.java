package app.network.http;

/**
 * 抽象扩展接口
 */
public interface HttpExtension {
}
