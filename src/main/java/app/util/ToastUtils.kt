package app.util

import android.widget.Toast
import app.executor.AppRuntime
import app.util.toast.ToastContext
import app.util.toast.ToastWindow

object ToastUtils {
    @JvmStatic
    fun showToast(msg: CharSequence?) {
        if (msg == null) return

        val context = AppRuntime.app()

        // Toast.view may be null on newer Android releases when no custom view is set.
        val toast = Toast.makeText(context, msg, Toast.LENGTH_LONG)
        val view = toast.view
        ToastWindow.attach(view, ToastContext(context, toast))
        val window = ToastWindow(context, toast)
        // The message appears through ToastWindow's toast, its view now in the ToastContext.
        window.toast.show()
    }
}
