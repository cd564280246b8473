/*
 * Drives a BridgeWebView's page loading and its JS bridge traffic. loadState tracks each load (1
 * started, 2 finished, -1 main-frame error) and decides whether onPageFinished injects the bridge
 * script and flushes the view's queued startup messages. Navigations go through handleBridgeUrl.
 * Bridge return URLs are matched to callbacks in the view's responseCallbacks, other bridge-scheme
 * URLs ask the page to flush its message queue, and all other URLs are offered to the registry's
 * routes. Main-frame errors end in handleReceivedError, which notifies pageListener and shows a
 * toast.
 */
package app.web.bridge

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Looper
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import app.browser.BrowserHandlerRegistry
import app.util.ToastUtils
import app.util.log.LogUtils

import com.seldatra.android.browser.core.BridgeWebView

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URLDecoder

/**
 * WebViewClient that injects the JS bridge into loaded pages and handles bridge URLs.
 */

open class BridgeWebViewClient(
    val webView: BridgeWebView,//TODO 是否可以用弱引用
    var pageListener: WebPageListener?
): WebViewClient() {

    /**
     * Starts at 0 before any load. A -1 set by an error stays until the next onPageStarted.
     */
    var loadState = 0

    /**
     * Returns true when the URL is consumed here, so the WebView does not navigate to it. The URL
     * is percent-decoded first, and if decoding throws, the raw URL is used instead.
     */
    fun handleBridgeUrl(view: WebView, url: String): Boolean {
        var aUrl : String
        try {
            aUrl = URLDecoder.decode(url, "UTF-8")
        } catch (e: Exception) {
            aUrl = url
            e.printStackTrace()
        }
        if (aUrl.startsWith("idaddyjs://return/")) { // 如果是返回数据
            val returnPath = aUrl.replace("idaddyjs://return/", "")
            val pathParts = returnPath.split("/")
            val callbackId = if (pathParts.isNotEmpty()) pathParts[0] else null
            val jsCallback = webView.responseCallbacks[callbackId]
            // For a queue flush, everything after _fetchQueue/ is the data, so it can contain
            // slashes and is passed on unsplit.
            val data = if (aUrl.startsWith("idaddyjs://return/_fetchQueue/")) {
                aUrl.replace("idaddyjs://return/_fetchQueue/", "")
            } else {
                val dataArray = returnPath.split("/")
                if (dataArray.size >= 2) {
                    val temp = StringBuilder()
                    for (i in 1 until dataArray.size) {
                        if (i > 1) temp.append("/")
                        temp.append(dataArray[i])
                    }
                    temp.toString()
                } else {
                    null
                }
            }
            // Each callback is used once and removed after it responds. A return URL for an
            // unknown id is still consumed.
            if (jsCallback != null) {
                jsCallback.respond(data)
                webView.responseCallbacks.remove(callbackId)
            }
            return true
        } else if (aUrl.startsWith("idaddyjs://")) {
            //先协议，交互前端和客户端的通信
            if (Looper.getMainLooper().thread === Thread.currentThread()) { //先处理前端返回过来的数据
                // This runs only on the main thread. It asks the page to flush its queue and
                // registers a FetchQueueCallback under the key _fetchQueue, which the matching
                // return URL later looks up. Off the main thread nothing happens, but the URL is
                // still consumed.
                val fetchCallback = FetchQueueCallback(webView)
                webView.loadUrl("javascript:IDDApp._fetchQueue();")
                webView.responseCallbacks[callbackKey("javascript:IDDApp._fetchQueue();")] = fetchCallback
            }
        } else {
            // The first default route that intercepts stops the navigation. If no route
            // intercepts, false lets the WebView load the URL.
            val routes = BrowserHandlerRegistry.defaultRoutes
            for (route in routes) {
                if (route.shouldIntercept(view, url)) return true
            }
            return false
        }
        return true
    }

    /**
     * Example: javascript:IDDApp._fetchQueue(); loses its prefix and then the argument list and
     * semicolon, which leaves _fetchQueue as the key.
     */
    private fun callbackKey(js: String): String {
        return js.replace("javascript:IDDApp.", "").replace("\\(.*\\);".toRegex(), "")
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun onLoadResource(view: WebView, url: String?) {
        super.onLoadResource(view, url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        LogUtils.debug("BrowserLog", "onPageFinished, state=$loadState, $url")
        // After a main-frame error the bridge is not injected, and the listener is not told that
        // the page loaded.
        if (loadState == -1) {
            return
        }
        loadState = 2
        // Turns network images back on if they were blocked during loading.
        webView.settings.let {
            if (it.blockNetworkImage) {
                it.blockNetworkImage = false
            }
        }

        // load in page
        var bridgeWebViewJS: String? = null
        try {
            // Reads the bundled bridge script. Lines that are only // comments are dropped, and
            // the rest are joined without line breaks, so the script must not depend on newlines.
            // If reading fails, the script stays null and no injection happens.
            view.context.assets.open("seldatra/JsBridge-min.js").use { inputStream ->
                BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    var line: String?
                    val builder = StringBuilder()
                    while (reader.readLine().also { line = it } != null) {
                        if (!line!!.matches(kotlin.text.Regex("^\\s*//.*"))) {
                            builder.append(line)
                        }
                    }
                    bridgeWebViewJS = builder.toString()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // evaluateJavascript exists from API 19. Older versions run the script through a
        // javascript: URL.
        bridgeWebViewJS?.let { js ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(js, null)
            } else {
                view.loadUrl("javascript:" + js)
            }
        }

        // Messages queued before the bridge existed are dispatched once, after injection. The
        // queue is then cleared so a later load does not send them again.
        webView.startupMessage?.let {
            for (message in it) {
                webView.dispatchMessage(message)
            }
            webView.startupMessage = null
        }

        if (loadState == 2) {
            pageListener?.onPageLoaded(url)
        }

        // Post-load routes run in order until one of them returns true.
        for (route in BrowserHandlerRegistry.webRoutes) {
            if (route.shouldIntercept(view, url)) break
        }
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Clears any -1 error state left by the previous load.
        loadState = 1
        LogUtils.debug("BrowserLog", "onPageStarted, $url")
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // From API 23 the WebResourceRequest overload reports errors, so handling them here as
        // well would report each one twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // API 23+ errors are handled by the WebResourceRequest overload
            return
        }
        // Only a failure of the page itself counts as a load error, meaning its URL must be the
        // view's current one.
        if (view.url != failingUrl) return
        loadState = -1
        handleReceivedError(failingUrl?:"", errorCode, description)
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        // HTTP errors on subresources are ignored. The description passed is null, so no toast is
        // shown.
        if (request.isForMainFrame) {
            loadState = -1
            handleReceivedError(request.url.toString(), errorResponse.statusCode, null)
        }
    }

    override fun onReceivedSslError(
        view: WebView,
        handler: SslErrorHandler,
        error: SslError
    ) {
        // Any SSL error cancels the request.
        handler.cancel()
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest?): WebResourceResponse? {
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // On API 24 and later the WebView calls the WebResourceRequest overload, so here this one
        // only returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true
        }
        LogUtils.debug("BrowserLog", "shouldOverrideUrlLoading, <24, $url")
        return handleBridgeUrl(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        LogUtils.debug("BrowserLog", "shouldOverrideUrlLoading, $url")
        return handleBridgeUrl(view, url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        if (request.isForMainFrame) {
            loadState = -1
            val failingUrl = request.url.toString()
            val errorCode = error.errorCode
            handleReceivedError(failingUrl, errorCode, error.description.toString())
        }
    }

    /**
     * The listener hears only about the five listed URL and connection failures. HTTP status codes
     * are positive and these WebViewClient constants are negative, so HTTP errors never reach the
     * listener. Any non-null description is shown as a toast, whatever the code.
     */
    fun handleReceivedError(failingUrl: String, errorCode: Int, description: String?) {
        LogUtils.debug("BrowserLog", "handleReceivedError, $failingUrl, $errorCode, $description")
        if (errorCode == ERROR_BAD_URL || errorCode == ERROR_UNSUPPORTED_SCHEME
                || errorCode == ERROR_TIMEOUT || errorCode == ERROR_CONNECT || errorCode == ERROR_HOST_LOOKUP) {
            pageListener?.onLoadError(failingUrl, errorCode, description)
        }
        if (description != null) {
            ToastUtils.showToast(description)
        }
    }
}
