// Stand-in for the Sobot chat SDK's server address (com.sobot.chat.api.apiUtils).
package com.sobot.chat.api.apiUtils;

public class SobotBaseUrl {

    public static String baseIp = "";

    public static String getBaseIp() {
        return baseIp;
    }
}
