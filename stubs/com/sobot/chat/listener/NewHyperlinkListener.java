// Stand-in for the Sobot chat SDK's link listener (com.sobot.chat.listener).
package com.sobot.chat.listener;

public interface NewHyperlinkListener {

    boolean onUrlClick(String url);

    boolean onPhoneClick(String phone);

    boolean onEmailClick(String email);
}
