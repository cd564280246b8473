/*
 * Plain RouteBase subclass; SchemeRegistrar adds one to the default route list.
 */
package app.browser.handler

import app.browser.handler.route.RouteBase

class DefaultRoute : RouteBase()
