package app.web.bridge

import android.app.Activity
import android.webkit.JsPromptResult
import android.webkit.JsResult

/**
 * @ClassName DialogHandler
 */
interface DialogHandler {
    /**
     * Same contract as WebChromeClient's dialog callbacks: returning true means result must be
     * confirmed or cancelled.
     */
    fun onJsAlert(activity: Activity, url: String, message: String, result: JsResult): Boolean
    fun onJsConfirm(activity: Activity, url: String, message: String, result: JsResult): Boolean
    fun onJsPrompt(
        activity: Activity, url: String, message: String,
        defaultValue: String, result: JsPromptResult
    ): Boolean
}
