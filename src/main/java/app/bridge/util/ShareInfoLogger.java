/*
 * Logs the share channel, title, content and link read from the activity's extras.
 */
package app.bridge.util;

import android.util.Log;

import app.common.text.concat.StringUtils;

import org.alrivo.util.MiddleActivity;

public class ShareInfoLogger implements Runnable {

    public final MiddleActivity activity;

    public ShareInfoLogger(MiddleActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.extras.getString("");
        String channel = activity.extras.getString("channel");
        String title = "";
        String content = "";
        String link = "";

        // 只有shareURL类型才读取标题、内容和链接
        if ("shareURL".equalsIgnoreCase(activity.tag)) {
            title = activity.extras.getString("title");
            content = activity.extras.getString("shareContent");
            link = activity.extras.getString("url");
        }

        String wechatChannel = "weixin";
        String quanChannel = "weixinquan";
        
        // Only the "weixinquan" channel takes this branch; there the title becomes the title and
        // content combined by concatStrings.
        if (!wechatChannel.equals(channel) && quanChannel.equals(channel)) {
            title = StringUtils.concatStrings(title, content);
        }
        // Logging only: nothing is returned or sent onward.
        Log.i("onError", "channel==" + channel);
        Log.i("onError", "title==" + title);
        Log.i("onError", "shareContent==" + content);
        Log.i("onError", "url==" + link);

    }

}
