package app.browser.handler

import app.browser.BrowserHandlerRegistry
import app.browser.PriorityComparator
import app.web.bridge.UrlInterceptor

object SchemeRegistrar {

    private var scheme = "ilisten"

    fun register(scheme: String): BrowserHandlerRegistry {
        this.scheme = scheme
        // Replaces any dialog handler set before.
        BrowserHandlerRegistry.jsDialogHandler = DialogJsHandler()

        //add default routes
        BrowserHandlerRegistry.defaultRoutes.add(DefaultRoute())
        //sort
        if (BrowserHandlerRegistry.defaultRoutes.isNotEmpty() && BrowserHandlerRegistry.defaultRoutes.size > 1) {
            val comparator = PriorityComparator<UrlInterceptor>()
            BrowserHandlerRegistry.defaultRoutes.apply {
                if (size > 1) {
                    sortWith(comparator)
                }
            }
        }

        //add web routes
        BrowserHandlerRegistry.webRoutes.add(WebOpenRoute(this, "${this.scheme}:///webopen"))

        return BrowserHandlerRegistry
    }

}
