/*
 * Click listener that finishes the activity it was built with.
 */
package app.browser

import android.view.View
import com.seldatra.android.browser.WebViewActivity

class WebViewCloseListener(private val activity: WebViewActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
