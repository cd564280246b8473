/*
 * Callback contract through which a ready Toast is handed over for display.
 */
package ui.toast

import android.widget.Toast

interface ToastListener {
    fun show(toast:Toast)
}
