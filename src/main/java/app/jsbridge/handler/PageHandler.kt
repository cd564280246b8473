/*
 * Handles "page" bridge calls. "open" sends the page to a target chosen by the url prefix: the
 * DispatchRouter, an installed app's launch intent, or a WebViewActivity. "close" asks the host to
 * close. Both name and handle are final, so subclasses cannot change this routing. Each open path
 * yields 0 on success or -1 on failure, and that code becomes a single callback reply.
 */
package app.jsbridge.handler

import android.content.Intent
import android.util.Log
import app.web.bridge.BridgeHandler
import app.web.bridge.JsCallback
import app.web.bridge.BridgeHost
import app.dispatch.DispatchRouter
import app.lifecycle.ActivityTracker
import com.seldatra.android.browser.WebViewActivity
import com.seldatra.android.browser.handler.ResData
import org.json.JSONObject
import org.alrivo.PaopaoApplication

/**
 * 处理js发来的跳转事件可做页面跳转处理
 */
abstract class PageHandler : BridgeHandler {

    final override val name = "page"

    final override fun handle(
        host: BridgeHost,
        action: String?,
        params: String?,
        callback: JsCallback?
    ) {
        // A null action cannot be routed, so the page gets an unsupported reply tagged
        // "page.null".
        if (action == null) {
            callback?.respond(ResData.unsupported("page.null").toString())
            return
        }
        // Null params are read as an empty object; text that is not valid JSON makes the
        // JSONObject constructor throw JSONException.
        val p = JSONObject(params ?: "{}")
        val code: Int
        when (action) {
            "open" -> {
                //得到需要跳转的url
                val uri = p.optString("url", null)
                // optString with a null fallback returns null only when "url" is absent, which is
                // reported as code -1.
                if (uri == null) {
                    callback?.respond(ResData(-1, "url not be null").toString())
                    return
                }
                val title = p.optString("title")
                val full = p.optInt("fullscreen")
                // This cast ties "open" to PaopaoApplication.AppPageHandler; any other subclass
                // reaching this line throws ClassCastException.
                val app = this as PaopaoApplication.AppPageHandler
                // 处理 URI 跳转
                code = if (uri.startsWith("ipinyin")) {
                    val router = DispatchRouter.resolve(uri)
                    if (router != null) {
                        val activity = ActivityTracker.instance?.currentActivity
                        // Routing needs a foreground activity from ActivityTracker; with none, the
                        // open counts as failed.
                        if (activity != null) {
                            router.handle(activity)
                            0
                        } else {
                            -1
                        }
                    } else {
                        -1
                    }
                } else if (uri.startsWith("ilisten")){
                    var intent = app.getOuter().packageManager.getLaunchIntentForPackage("com.appshare.android.ilisten")
                    Log.d("xxxxx","intent="+intent)
                    if(intent!=null){
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity launch the intent from a
                        // context that is not an Activity.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        app.getOuter().startActivity(intent)
                        0
                    } else {
                        -1
                    }
                }else {
                    // 打开 webview
                    val activity = ActivityTracker.instance?.currentActivity
                    if (activity != null){
                        // The title defaults to an empty string and fullscreen to 0 when the page
                        // omits them.
                        WebViewActivity.launch(activity, uri, title, full, 0)
                        0
                    } else {
                        -1
                    }
                }
                if (code >= 0) {
                    callback?.respond(ResData(code).toString())
                } else {
                    callback?.respond(ResData(-1, "open failed").toString())
                }
            }
            "close" -> host.close()
            else -> callback?.respond(ResData.unsupported("page").toString())
        }
    }
}
