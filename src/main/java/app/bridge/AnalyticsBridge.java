/*
 * Routes analytics calls from the script layer by tag: custom events with optional JSON attributes
 * and a duration, page start and end markers, and level start, fail and finish records. handleCall
 * reads positional strings from args and hands them to AnalyticsUtil or MobclickAgent. It always
 * returns null and never invokes the callback, so the script gets no result back. The lifecycle
 * hooks do nothing.
 */
package app.bridge;

import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.CocosActivity;

import app.bridge.util.AnalyticsUtil;

public class AnalyticsBridge extends BridgeModule {

    /**
     * The same activity given to the superclass, kept as a CocosActivity so event calls can pass
     * it as their context.
     */
    public CocosActivity activity;

    public AnalyticsBridge(CocosActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        //onResume
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String handleCall(String tag, List<String> args, String msg, final Callback callback) {
        switch (tag) {
            // args[0] is the event id and args[1], if present, a JSON object of string attributes.
            // When isUsable accepts it and it yields at least one entry, the attributed event is
            // sent and the inner break skips the plain call. Otherwise control falls through to
            // the event without attributes.
            case "umengEvent": {
                String extra = "";
                if (args.size() > 1) {
                    extra = args.get(1);
                }
                if (AppUtils.isUsable(extra)) {
                    HashMap<String, String> params = AppUtils.jsonToStringMap(extra);
                    if (params.size() > 0) {
                        AnalyticsUtil.getInstance().umengEvent(this.activity, args.get(0), params);
                        break;
                    }
                }
                // Needs args to hold at least the event id; a call with an empty args list throws
                // here.
                AnalyticsUtil.getInstance().umengEvent(this.activity, args.get(0));
            }

            break;
            // Needs at least three args: id, JSON attributes and a decimal duration. With fewer
            // args, or attributes that give no entries, nothing is recorded. A non-numeric
            // duration is caught and only logged. There is no fallback without attributes, unlike
            // umengEvent.
            case "umengEventDu": {
                try {
                    if (args.size() > 2) {
                        String extra = args.get(1);
                        int duration = Integer.parseInt(args.get(2));

                        if (AppUtils.isUsable(extra)) {
                            HashMap<String, String> params = AppUtils.jsonToStringMap(extra);
                            if (params.size() > 0) {
                                AnalyticsUtil.getInstance().umengEvent(this.activity, args.get(0), params, duration);
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            break;
            // The page name in args[0] is passed as is; start and end are separate tags, so the
            // script decides the span between them.
            case "umengPageStart":
                MobclickAgent.onPageStart(args.get(0));
                break;
            case "umengPageEnd":
                MobclickAgent.onPageEnd(args.get(0));
                break;
            // 关卡信息统计
            case "umengStartLevel":
                // Each level tag passes only args[0] to the shared AnalyticsUtil instance.
                AnalyticsUtil.getInstance().umengStartLevel(args.get(0));
                break;
            case "umengFailLevel":
                AnalyticsUtil.getInstance().umengFailLevel(args.get(0));
                break;
            case "umengFinishLevel":
                AnalyticsUtil.getInstance().umengFinishLevel(args.get(0));
                break;
            // 推送相关统计
            case "pushSystemEvent":
                break;
            case "pushOperEvent":
                break;

        }
        return null;
    }

}
