// Stand-in for the Sobot chat SDK's UI settings (com.sobot.chat).
package com.sobot.chat;

public class SobotUIConfig {

    public static int sobot_titleTextColor;
    public static int sobot_titleBgColor;
}
