/*
 * Lets the app show its own JS alert, confirm and prompt dialogs, each given the result object
 * that it must complete.
 */
package app.web.bridge

import android.app.Activity
import android.webkit.JsPromptResult
import android.webkit.JsResult

/**
 * @ClassName DialogHandler
 */
interface DialogHandler {
    fun onAlert(activity: Activity, url: String, message: String, result: JsResult): Boolean
    fun onConfirm(activity: Activity, url: String, message: String, result: JsResult): Boolean
    fun onPrompt(
        activity: Activity, url: String, message: String,
        defaultValue: String, result: JsPromptResult
    ): Boolean
}
