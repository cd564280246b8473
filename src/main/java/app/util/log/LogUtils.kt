/*
 * Offers debug, warn and info calls whose bodies are empty, so every argument is ignored.
 */
package app.util.log

object LogUtils {


    @JvmStatic
    fun debug(tag: String, msg: String, vararg obj: Any?) {
    }


    @JvmStatic
    fun warn(tag: String, msg: String, vararg obj: Any?) {
    }

    @JvmStatic
    fun info(tag: String, msg: String, vararg obj: Any?) {
    }
}
