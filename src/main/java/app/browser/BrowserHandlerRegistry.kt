/*
 * Holds process-wide bridge handlers, URL route lists and the JavaScript dialog handler in one
 * singleton. The three built-in handlers are added when the object is first touched, before any
 * registerHandler call can run. Other handlers go into a second list that findHandler searches
 * only after the built-ins. The route lists and dialog handler are public mutable fields that
 * other code fills.
 */
package app.browser

import app.web.bridge.BridgeHandler
import app.web.bridge.DialogHandler
import app.web.bridge.UrlInterceptor
import app.jsbridge.handler.AppInfoHandler
import app.jsbridge.handler.SettingHandler
import app.jsbridge.handler.TestHandler

object BrowserHandlerRegistry {

    @JvmField var jsDialogHandler: DialogHandler? = null

    private val builtinHandlers = mutableListOf<BridgeHandler>()
    private val extraHandlers = mutableListOf<BridgeHandler>()

    @JvmField val defaultRoutes = mutableListOf<UrlInterceptor>()
    @JvmField val webRoutes = mutableListOf<UrlInterceptor>()

    var enabled = true

    init {
        builtinHandlers.add(TestHandler())
        builtinHandlers.add(SettingHandler())
        builtinHandlers.add(AppInfoHandler())
    }

    fun registerHandler(handler: BridgeHandler): BrowserHandlerRegistry {
        // A handler whose name matches a built-in is dropped without notice. Duplicate names among
        // extra handlers are all kept. Returning the registry lets calls be chained.
        if (builtinHandlers.none { it.name == handler.name }) {
            extraHandlers.add(handler)
        }
        return this
    }

    /**
     * A built-in wins; among extra handlers the last registered wins.
     */
    fun findHandler(name: String?): BridgeHandler? =
        builtinHandlers.firstOrNull { it.name == name } ?: extraHandlers.lastOrNull { it.name == name }

}
