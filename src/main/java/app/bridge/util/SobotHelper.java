/*
 * Sets the chat SDK's title colors, initializes the SDK and then installs a link listener when the
 * current hirer matches one of chatAccounts.
 */
package app.bridge.util;

import android.content.Context;

import cn.seldatra.android.ilisten.pinyin.R;

import app.executor.AppRuntime;

import com.sobot.chat.SobotApi;
import com.sobot.chat.SobotUIConfig;
import com.sobot.chat.listener.NewHyperlinkListener;

public class SobotHelper {

    public static String[] chatAccounts = {
            "", "", "", "", "", ""
    };

    public static void initChat(Context context) {
        // 设置在线客服聊天窗口顶部文本颜色、背景颜色
        SobotUIConfig.sobot_titleTextColor = R.color.color_main_brown;
        SobotUIConfig.sobot_titleBgColor = R.color.yellow_gold;
    
        SobotApi.initSobotSDK(context, "", "");
    
        for (String account : chatAccounts) {
            // Each matching account installs a listener whose URL, phone and email handlers all
            // return false, and a hirer that matches no account sets no listener here. getHirer is
            // called once per account and must not be null.
            if (AppRuntime.getHirer().equals(account)) {
                SobotApi.setNewHyperlinkListener(new NewHyperlinkListener() {
                    @Override
                    public boolean onUrlClick(String url) {
                        return false;
                    }
    
                    @Override
                    public boolean onPhoneClick(String phone) {
                        return false;
                    }
    
                    @Override
                    public boolean onEmailClick(String email) {
                        return false;
                    }
    
                });
            }
        }
    }
}
