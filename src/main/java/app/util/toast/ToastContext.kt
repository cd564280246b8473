package app.util.toast

import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

/**
 * The context a toast's view runs in: the window manager it hands out drops the toast when its
 * window token has gone bad, instead of crashing the app.
 */
class ToastContext(base: Context, private val toast: Toast) : ContextWrapper(base) {

    /**
     * The application context is wrapped, so a window manager fetched through it is the guarded
     * one below.
     */
    override fun getApplicationContext(): Context = WindowContext(baseContext.applicationContext)

    private inner class WindowContext(base: Context) : ContextWrapper(base) {
        override fun getSystemService(name: String): Any? {
            val service = baseContext.getSystemService(name)
            // Only the window service is wrapped; every other service is returned unchanged.
            return if (Context.WINDOW_SERVICE == name) SafeWindowManager(service as WindowManager) else service
        }
    }

    /**
     * Delegation forwards every other WindowManager call to wm unchanged.
     */
    private inner class SafeWindowManager(private val wm: WindowManager) : WindowManager by wm {
        /**
         * BadTokenException is logged and the toast is not shown. Other exceptions still
         * propagate.
         */
        override fun addView(view: View, params: ViewGroup.LayoutParams) {
            try {
                wm.addView(view, params)
            } catch (e: WindowManager.BadTokenException) {
                Log.w("ToastContext", "toast dropped: $toast", e)
            }
        }
    }
}
