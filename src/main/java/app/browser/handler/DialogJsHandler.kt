/*
 * Shows native AlertDialogs for JavaScript alert, confirm and prompt calls, and settles the
 * JsResult handed in. Each method returns true so the WebView leaves the dialog to this class, and
 * the page waits until confirm or cancel is called. A cancel listener maps backing out of the
 * dialog to cancel(), so that path also settles the result.
 */
package app.browser.handler

import android.app.Activity
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.web.bridge.DialogHandler
import com.seldatra.android.browser.ilisten.R

class DialogJsHandler : DialogHandler {
    override fun onAlert(
        activity: Activity,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        // run returns the AlertDialog from create(), which show() then displays. The title and the
        // only button both use the confirm string.
        AlertDialog.Builder(activity).run {
            setTitle(R.string.idd_browser_alert_confirm)
            setMessage(message)
            setOnCancelListener { result.cancel() }
            setPositiveButton(R.string.idd_browser_alert_confirm) { di, _ ->
                result.confirm()
                di.dismiss()
            }
            create()
        }.show()
        return true
    }

    override fun onConfirm(
        activity: Activity,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        AlertDialog.Builder(activity).run {
            setTitle(R.string.idd_browser_alert_confirm)
            setMessage(message)
            setOnCancelListener { result.cancel() }
            setPositiveButton(R.string.idd_browser_alert_confirm) { di, _ ->
                result.confirm()
                di.dismiss()
            }
            // The negative button and backing out both call cancel(), so the page's confirm() gets
            // false either way.
            setNegativeButton(R.string.idd_browser_alert_cancel) { di, _ ->
                result.cancel()
                di.dismiss()
            }
            create()
        }.show()
        return true
    }

    override fun onPrompt(
        activity: Activity,
        url: String,
        message: String,
        defaultValue: String,
        result: JsPromptResult
    ): Boolean {
        // The field starts with the page's default value. Its text at the moment confirm is
        // pressed is what the page's prompt() receives.
        val editText = EditText(activity).apply {
            setText(defaultValue)
        }

        // apply returns the builder here, unlike run in the other two methods, so create() is
        // called afterwards.
        AlertDialog.Builder(activity).apply {
            setTitle(R.string.idd_browser_alert_confirm)
            setView(editText)
            setOnCancelListener { result.cancel() }
            setPositiveButton(R.string.idd_browser_alert_confirm) { di, _ ->
                result.confirm(editText.text.toString())
                di.dismiss()
            }
            setNegativeButton(R.string.idd_browser_alert_cancel) { di, _ ->
                result.cancel()
                di.dismiss()
            }
        }.create().show()
        return true
    }
}
