/*
 * A route that can claim a URL loaded in a WebView and reports its priority.
 */
package app.web.bridge

import android.webkit.WebView

/**
 * @ClassName UrlInterceptor
 */
interface UrlInterceptor {

    /**
     * 匹配成功后，是否继续匹配
     * 如果需要拦截，直接返回
     */
    fun shouldIntercept(view: WebView, url: String): Boolean

    fun getPriority(): Int
}
