/*
 * Holds the shared ApiServerConfig instance used as the default server.
 */
package pay.method.config;

public class ServerConfigs {

    /**
     * 默认/主服务器
     */
    public static ApiServerConfig defaultConfig = new ApiServerConfig();
}
