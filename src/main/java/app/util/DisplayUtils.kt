/*
 * Returns the screen width and height in pixels, taken from the system Resources' display metrics.
 */
package app.util

import android.content.res.Resources
import android.graphics.Point

object DisplayUtils {
    @JvmStatic
    fun getScreenSize(): Point {
        val metrics = Resources.getSystem().displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }
}
