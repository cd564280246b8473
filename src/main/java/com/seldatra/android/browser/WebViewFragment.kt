/*
 * Owns the bridge-enabled web view shown by WebViewActivity and acts as its BridgeHost and scroll
 * listener. onCreateView builds the view and wires a BridgeWebViewClient whose load callbacks show
 * or hide a retry overlay. onDestroy empties and destroys the view, after which sendToBridge does
 * nothing. Lifecycle changes, scroll positions and back presses reach the page as messages to its
 * "page" handler through sendToBridge, which wraps the payload and can register a callback id on
 * the web view. The page sets two switches in bridgeState through applyOptions: listenScroll gates
 * scroll events here, and controlBack is read by the activity's back-key handling.
 */
package com.seldatra.android.browser

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import app.executor.AppRuntime
import app.browser.WebViewReloadListener
import app.web.bridge.BridgeMessage
import app.core.base.browser.web.BridgeState
import app.web.bridge.BridgeWebViewClient
import app.web.bridge.JsCallback
import app.web.bridge.WebPageListener
import app.web.bridge.BridgeHost

import com.seldatra.android.browser.core.BridgeWebView
import com.seldatra.android.browser.handler.ResData
import com.seldatra.android.browser.view.LoadTipsView

import org.json.JSONObject

class WebViewFragment : Fragment(), BridgeHost, BridgeWebView.ScrollListener {
    var rootView: View? = null

    var webView: BridgeWebView? = null
        private set

    var loadTips: View? = null
        private set

    /**
     * Both switches keep their BridgeState defaults until applyOptions changes them.
     */
    var bridgeState = BridgeState()

    override fun setResult(code: Int, bundle: Bundle?) {
        // Without an attached activity the result is dropped; a null bundle sets the result code
        // with no intent data.
        val activity: Activity = getActivity() ?: return
        var intent: Intent? = null
        if (bundle != null) {
            intent = Intent()
            intent.putExtras(bundle)
        }
        activity.setResult(code, intent)
    }

    override fun close() {
        if (activity == null) {
            return
        }
        activity!!.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentBundle = arguments
        if (intentBundle != null) {
            // A missing url argument falls back to the bundled blank page.
            val url = intentBundle.getString("url", "file:///android_asset/webapp/blank.html")
            webView?.loadUrl(url)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.idd_browser_webview_fragment, container, false)
        // Built on the application context from AppRuntime rather than on the fragment's activity.
        val wb =
            BridgeWebView(AppRuntime.getApplication())
        wb.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        wb.setWebViewClient(
            BridgeWebViewClient(
                wb,
                object :
                    WebPageListener {
                    override fun onLoadError(url: String?, errorCode: Int, description: String?) {
                        updateLoadTips(this@WebViewFragment, url, errorCode, description)
                    }

                    override fun onPageLoaded(url: String?) {
                        updateLoadTips(this@WebViewFragment, url, 0, null)
                    }
                })
        )
        wb.host = this
        wb.scrollListener = this
        // Any web view left from an earlier onCreateView is destroyed before the new one replaces
        // it.
        webView?.destroy()
        this.webView = wb

        if (rootView != null) {
            val vBrowser = rootView!!.findViewById<FrameLayout?>(R.id.webview_wb_wrap)
            vBrowser?.addView(webView)
        }
        return rootView
    }

    override fun onDestroy() {
        webView?.apply {
            // 清除所有内容，停止所有的动画和加载
            loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            clearHistory()
            val parent = parent as ViewGroup
            parent.removeView(this)
            destroy()
        }
        // Clearing the reference makes every later sendToBridge call return early.
        webView = null

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The page handler receives {"pageStatus":"resume"}; onStop sends "stop" the same way.
        sendPageEvent("pageStatus", "resume")
    }

    override fun onStop() {
        super.onStop()
        sendPageEvent("pageStatus", "stop")
    }

    override fun applyOptions(options: JSONObject) {
        // A negative or absent value leaves a flag unchanged, so {"listenScroll":1} turns scroll
        // events on without touching controlBack.
        val controlBack = options.optInt("controlBack", -1)
        if (controlBack >= 0) {
            bridgeState.controlBack = controlBack
        }
        val listenScroll = options.optInt("listenScroll", -1)
        if (listenScroll >= 0) {
            bridgeState.listenScroll = listenScroll
        }
    }

    override fun onScrollChanged(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
        // Sends {"scroll":{left, top, oldLeft, oldTop}}, with the new offsets and the previous
        // ones.
        if (bridgeState.listenScroll == 1) {
            val e = JSONObject()
            e.put("left", left)
            e.put("top", top)
            e.put("oldLeft", oldLeft)
            e.put("oldTop", oldTop)
            sendPageEvent("scroll", e)
        }
    }

    /**
     * Does nothing after onDestroy has cleared webView. Messages are queued while startupMessage
     * is non-null and sent directly once it is null.
     */
    fun sendToBridge(handlerName: String?, data: ResData?, callback: JsCallback?) {
        if (webView == null) {
            return
        }

        // The ResData text goes into an inner message stamped with elapsed real time, and that
        // inner message's JSON becomes the outer message's data.
        val body = BridgeMessage()
        body.timestamp = SystemClock.elapsedRealtime().toString()
        body.body = data?.toString()
        val json = body.toJson()

        val m = BridgeMessage()
        if (!TextUtils.isEmpty(handlerName)) {
            m.handlerName = handlerName
        }
        if (!TextUtils.isEmpty(json)) {
            m.data = json
        }
        if (callback != null) {
            // The counter is bumped first. With callbackSeq now 3 and a thread time of 120 ms, the
            // id is "APP_CB_3_120", and the callback is stored under that id in responseCallbacks.
            webView!!.callbackSeq += 1
            val callbackId = String.format("APP_CB_%s", (webView!!.callbackSeq.toString() + "_" + SystemClock.currentThreadTimeMillis()))
            webView!!.responseCallbacks[callbackId] = callback
            m.callbackId = callbackId
        }
        val msgs = webView!!.startupMessage
        if (msgs != null) {
            msgs.add(m)
        } else {
            webView!!.dispatchMessage(m)
        }
    }

    /**
     * Sends {name: data} to the "page" handler. A NoOpCallback is passed so a callback id is still
     * allocated.
     */
    fun sendPageEvent(name: String?, data: Any?) {
        val resData = ResData()
        val resJo = JSONObject()
        resJo.put(name, data)
        resData.data = resJo
        sendToBridge("page", resData, NoOpCallback(name))
    }

    companion object {
        fun updateLoadTips(fragment: WebViewFragment, url: String?, errorCode: Int, description: String?) {
            // errorCode 0 marks a successful load, which only hides an overlay that already
            // exists.
            if (errorCode == 0) {
                if (fragment.loadTips != null) {
                    fragment.loadTips!!.visibility = View.GONE
                }
            } else {
                // The overlay is created at most once and only while the fragment has a context;
                // clicking it runs WebViewReloadListener, and later errors reuse it.
                if (fragment.loadTips == null && fragment.context != null) {
                    fragment.loadTips = LoadTipsView(fragment.requireContext()).apply {
                        setClick(WebViewReloadListener(fragment))
                    }
                    val lp = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    (fragment.rootView as ViewGroup).addView(fragment.loadTips, lp)
                }
                if (fragment.loadTips != null) {
                    fragment.loadTips!!.visibility = View.VISIBLE
                }
            }
        }
    }
}
