// Stand-in for the Sobot chat SDK's request callback (com.sobot.chat.core.http.callback).
package com.sobot.chat.core.http.callback;

public interface StringResultCallBack {

    void onFailure(Exception e, String msg);
}
