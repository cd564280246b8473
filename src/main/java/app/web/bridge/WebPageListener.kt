/*
 * Told when a page finishes loading and when a main-frame load fails.
 */
package app.web.bridge

interface WebPageListener {
    /**
     * 页面加载完成
     */
    fun onPageLoaded(url: String?)

    fun onLoadError(url: String?, errorCode: Int, description: String?)
}
