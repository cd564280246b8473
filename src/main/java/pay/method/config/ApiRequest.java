package pay.method.config;

import java.util.Map;

/**
 * web服务请求数据
 */
public class ApiRequest {
    /**
     * 请求域名
     */
    public String url;
    /**
     * 请求header
     */
    public Map<String, String> headers;
    /**
     * 请求body
     */
    public String body;
}
