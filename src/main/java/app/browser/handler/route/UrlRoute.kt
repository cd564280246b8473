package app.browser.handler.route

import android.webkit.WebView

/**
 * Handles only URLs that start with url.
 */
open class UrlRoute(val url: String) : RouteBase() {
    override fun shouldIntercept(view: WebView, url: String): Boolean {
        // The prefix is checked first; a URL that does not match is left to load and never routed.
        return url.startsWith(this.url) && super.shouldIntercept(view, url)
    }
}
