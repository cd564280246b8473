package app.network.http;

/**
 * Request的Tag标识
 */
public abstract class RequestTag {

    /**
     * 实现 tag
     */
    public abstract String tag();
}
