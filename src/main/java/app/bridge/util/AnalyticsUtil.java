/*
 * Thin pass-through over the analytics SDK with one shared instance; each method makes a single
 * static SDK call and keeps no state of its own.
 */
package app.bridge.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

/**
 * 统计工具：事件发往 MobclickAgent，关卡发往 UMGameAgent
 */
public class AnalyticsUtil {

    /**
     * Public and non-final, so getInstance returns whatever was last assigned here.
     */
    public static AnalyticsUtil instance = new AnalyticsUtil();

    public static AnalyticsUtil getInstance() {
        return instance;
    }

    public void umengEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public void umengEvent(Context context, String eventId, HashMap<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * The duration is passed to onEventValue as the event's numeric value, not as an entry in the
     * attribute map.
     */
    public void umengEvent(Context context, String eventId, HashMap<String, String> map, int duration) {
        MobclickAgent.onEventValue(context, eventId, map, duration);
    }

    public void umengStartLevel(String level) {
        UMGameAgent.startLevel(level);
    }

    public void umengFailLevel(String level) {
        UMGameAgent.failLevel(level);
    }

    public void umengFinishLevel(String level) {
        UMGameAgent.finishLevel(level);
    }
}
