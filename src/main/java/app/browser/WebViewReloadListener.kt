/*
 * Click listener that reloads the fragment's WebView, or does nothing while it is null.
 */
package app.browser

import android.view.View
import com.seldatra.android.browser.WebViewFragment

class WebViewReloadListener(private val fragment: WebViewFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.webView?.reload()
    }
}
