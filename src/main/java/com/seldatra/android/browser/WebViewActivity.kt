/*
 * Shows a web page with a toolbar, configured by the url, title, fullscreen and orientation extras
 * that IntentBuilder writes and onCreate reads back. onCreate applies orientation and window
 * settings before setContentView. It then takes the WebViewFragment declared in the layout,
 * installs ChromeClient on its web view and loads the URL. ChromeClient passes JavaScript dialogs
 * to the handler registered in BrowserHandlerRegistry and feeds progress and page titles back into
 * the activity's views. The back key goes first to the page through the fragment's bridge when the
 * page has asked for it, then to web history, and only then to the default handling.
 */
package com.seldatra.android.browser

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView

import app.base.BaseActivity
import androidx.appcompat.widget.Toolbar

import app.browser.BrowserHandlerRegistry
import app.browser.NoopWebListener
import app.browser.WebViewCloseListener

import com.seldatra.android.browser.handler.ResData

import org.json.JSONObject

class WebViewActivity : BaseActivity() {

    private var url: String? = null
    private lateinit var title: String
    /**
     * 0 leaves the window alone, while 1, 2 and 3 select the window setups handled in onCreate;
     * any other value acts like 0.
     */
    private var fullscreen: Int = 0
    private var orientation: Int = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    private lateinit var webViewFragment: WebViewFragment

    private lateinit var txtTitle: TextView

    /**
     * Ignores null or empty titles, so a page that reports no title keeps the current toolbar
     * text.
     */
    private fun updateTitle(s: String?) {
        if (!TextUtils.isEmpty(s)) {
            txtTitle.text = s
        }
    }

    private object IntentBuilder {
        /**
         * The title extra is written only when it is non-null; onCreate then reads a missing title
         * back as an empty string.
         */
        fun buildIntent(
            context: Context, url: String, title: String?,
            fullscreen: Int, orientation: Int
        ): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            if (title != null) {
                intent.putExtra("title", title)
            }
            intent.putExtra("fullscreen", fullscreen)
            intent.putExtra("orientation", orientation)
            return intent
        }
    }

    class ChromeClient(private val activity: WebViewActivity) : WebChromeClient() {
        /**
         * Returning false when no dialog handler is registered lets the WebView fall back to its
         * default dialog handling; confirm and prompt below follow the same rule.
         */
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            val handler = BrowserHandlerRegistry.jsDialogHandler
                ?: return false
            return handler.onAlert(activity, url, message, result)
        }

        override fun onJsConfirm(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            val handler = BrowserHandlerRegistry.jsDialogHandler
                ?: return false
            return handler.onConfirm(activity, url, message, result)
        }

        override fun onJsPrompt(
            view: WebView, url: String, message: String,
            defaultValue: String, result: JsPromptResult
        ): Boolean {
            val handler = BrowserHandlerRegistry.jsDialogHandler
                ?: return false
            return handler.onPrompt(activity, url, message, defaultValue, result)
        }

        /**
         * The bar hides only at exactly 100, so every later load that reports a lower value makes
         * it visible again.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            activity.findViewById<ProgressBar>(R.id.webview_progress).progress = newProgress
            activity.findViewById<ProgressBar>(R.id.webview_progress).visibility =
                if (newProgress == 100) View.GONE else View.VISIBLE
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            activity.updateTitle(title)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to the bundled blank page when the url extra is missing.
        url = intent.getStringExtra("url") ?: "file:///android_asset/webapp/blank.html"
        // The title is URL-decoded, so a caller passing "My%20Page" sees "My Page"; a missing
        // title becomes empty and updateTitle then leaves the toolbar text untouched.
        title = Uri.decode(intent.getStringExtra("title") ?: "")
        fullscreen = intent.getIntExtra("fullscreen", 0)
        orientation = intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        // Only the landscape and portrait constants are acted on; any other value leaves
        // requestedOrientation unchanged.
        when (orientation) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                // 横屏
                val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                // Landscape is requested only when the current configuration is portrait.
                if (isPortrait) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }

            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                // 竖屏
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }

        // Window setup has to come before setContentView, because requestWindowFeature is rejected
        // once content has been added.
        when (fullscreen) {
            1 -> {
                // 仅隐藏状态栏
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            }

            2 -> {
                // 布局延伸到状态栏下，状态栏透明
                val flag = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
                window.decorView.systemUiVisibility = flag
                // statusBarColor exists only from API 21, which is why the version check is
                // needed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.statusBarColor = Color.TRANSPARENT
                }
            }

            3 -> {
                // 隐藏状态栏并请求 ActionBar 特性
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                requestWindowFeature(Window.FEATURE_ACTION_BAR)
            }
        }
        setContentView(R.layout.idd_browser_webview_activity)

        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        // The toolbar becomes the support action bar, but its built-in title is switched off and
        // tv_tbar_title shows the title instead.
        setSupportActionBar(toolbar)

        findViewById<Toolbar>(R.id.toolbar)
            .setNavigationIcon(R.drawable.idd_browser_ic_close)
        findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener(WebViewCloseListener(this))

        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false)
        }
        val tv = findViewById<Toolbar>(R.id.toolbar)
            .findViewById<View?>(R.id.tv_tbar_title)
        // The cast throws if the toolbar has no TextView with the id tv_tbar_title.
        txtTitle = tv as TextView
        // Only modes 1 and 2 hide the toolbar; mode 3 keeps it visible.
        when (fullscreen) {
            1 -> {
                findViewById<ViewGroup>(R.id.toolbar).visibility = View.GONE
            }

            2 -> {
                findViewById<ViewGroup>(R.id.toolbar).visibility = View.GONE
            }
        }

        updateTitle(title)

        // 页面加载
        webViewFragment = supportFragmentManager.findFragmentById(R.id.webview_fragment) as WebViewFragment
        val chrome = ChromeClient(this)
        webViewFragment.webView?.webChromeClient = chrome

        // url is a mutable property, so it is copied into a local before the null check.
        val webViewUrl: String? = url
        if (webViewUrl != null) {
            webViewFragment.webView?.loadUrl(webViewUrl)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When the page has set controlBack to 1, a back press is handed to the page's handler as
        // {"backPressed":1} and consumed, ahead of web history. Otherwise the web view goes back
        // if it can; if not, the activity's default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val fragment = webViewFragment
            val hasWebView = fragment.webView != null
            if (hasWebView) {
                // 拦截返回键
                if (fragment.bridgeState.controlBack == 1) {
                    val resData = ResData()
                    val resJo = JSONObject()
                    resJo.put("backPressed", 1)
                    resData.data = resJo
                    fragment.sendToBridge("page", resData, NoopWebListener())
                    return true
                }
                val canGoBack = fragment.webView?.canGoBack() ?: false
                if (canGoBack) {
                    fragment.webView?.goBack()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    companion object {

        /**
         * Same extras as launch, without FLAG_ACTIVITY_NEW_TASK, so it can be started for result.
         */
        fun createIntent(context: Context, url: String, title: String?, fullscreen: Int, orientation: Int) =
            IntentBuilder.buildIntent(context, url, title, fullscreen, orientation)

        @JvmStatic
        fun launch(context: Context, url: String, title: String?, fullscreen: Int, orientation: Int) {
            val intent = IntentBuilder.buildIntent(context, url, title, fullscreen, orientation)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
