package app.browser.handler

import app.browser.handler.route.UrlRoute

/**
 * schemeRegistrar is accepted but not kept or passed to UrlRoute.
 */
class WebOpenRoute(
    schemeRegistrar: SchemeRegistrar,
    url: String
) : UrlRoute(url)
