package app.network.http;

/**
 * 服务器地址
 */
public abstract class ServerAddress {

    /**
     * 实现基础地址
     */
    public abstract String baseUrl();
}
