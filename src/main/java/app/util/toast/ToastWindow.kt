package app.util.toast

import android.content.Context
import android.view.View
import android.widget.Toast

/**
 * Holds a toast whose view runs in a [ToastContext]; show it through [toast].
 */
class ToastWindow(context: Context, val toast: Toast) {

    companion object {
        /**
         * Makes [context] the context of a toast's view; a toast with no view keeps its own.
         */
        @JvmStatic
        fun attach(view: View?, context: Context) {
            if (view == null) return
            try {
                // This sets View's private mContext by reflection. Any failure, such as the field
                // being absent, is printed, and the view keeps its context.
                val field = View::class.java.getDeclaredField("mContext")
                field.isAccessible = true
                field.set(view, context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
