package app.core.base.browser.web

/**
 * Options a page sets through the setting handler; 1 turns a feature on.
 */
class BridgeState {
    /**
     * Both start at 0, so every feature is off until a page sets it.
     */
    var controlBack = 0
    var listenScroll = 0
}
