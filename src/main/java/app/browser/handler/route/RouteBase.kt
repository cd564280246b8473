/*
 * shouldIntercept returns true when the URL was taken over here and false when it was not;
 * subclasses such as UrlRoute narrow it by calling super.
 */
package app.browser.handler.route

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import app.dispatch.DispatchRouter
import app.lifecycle.ActivityTracker
import app.web.bridge.UrlInterceptor

/**
 * Lets web URLs load; app links go to a DispatchRouter route, else to an outside app.
 */
open class RouteBase : UrlInterceptor {

    override fun getPriority(): Int = 0

    override fun shouldIntercept(view: WebView, url: String): Boolean {
        // A URL without a scheme gives null, which is not in the list, so it goes on to routing.
        if (Uri.parse(url).scheme?.lowercase() in listOf("http", "https", "file", "about", "data", "javascript")) {
            return false
        }
        val dispatch = DispatchRouter.resolve(url)
        if (dispatch != null) {
            dispatch.handle(ActivityTracker.instance?.currentActivity ?: view.context)
            return true
        }
        return try {
            // NEW_TASK lets a context that is not an activity start it; when no app can open the
            // URL the result is false.
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
